// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.sso.client;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Source of XML parsers safe for untrusted input.
 */
public interface XmlParserFactory {

   final class Factory {

      private Factory() {
      }

      /**
       * @return a new namespace-aware factory with secure processing on, that refuses a DOCTYPE
       *         and resolves, includes and expands no entity
       */
      public static DocumentBuilderFactory createSecureXmlParserFactory()
            throws ParserConfigurationException {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setNamespaceAware(true);
         factory.setXIncludeAware(false);
         factory.setExpandEntityReferences(false);
         factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
         factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         return factory;
      }
   }
}
