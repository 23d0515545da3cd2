// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.soap.impl;

import com.vmware.vim.vmomi.core.ResponseContext;
import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.soap.Constants;
import com.vmware.vim.vmomi.core.soap.Marshaller;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the parts of a SOAP reply around its body content.
 */
public final class SoapHelper {

   static final String SOAPENV_PREFIX = "soapenv";
   static final String SOAPENV_NS = Constants.ENV_QNAME.getNamespaceURI();

   private SoapHelper() {
   }

   /**
    * Writes the XML declaration and opens soapenv:Envelope, declaring the soapenv, xsd and xsi
    * prefixes.
    */
   public static void outputEnvelopeStart(XMLStreamWriter out) throws XMLStreamException {
      out.writeStartDocument("UTF-8", "1.0");
      out.writeStartElement(SOAPENV_PREFIX, Constants.ENV_QNAME.getLocalPart(), SOAPENV_NS);
      declareNamespace(out, SOAPENV_PREFIX, SOAPENV_NS);
      declareNamespace(out, "xsd", XMLConstants.W3C_XML_SCHEMA_NS_URI);
      declareNamespace(out, "xsi", XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI);
   }

   /**
    * Opens soapenv:Body.
    */
   public static void outputBodyStart(XMLStreamWriter out) throws XMLStreamException {
      out.writeStartElement(SOAPENV_PREFIX, Constants.BODY_QNAME.getLocalPart(), SOAPENV_NS);
   }

   /**
    * Opens the element localName; with writeNamespace it is in, and declares as default,
    * "urn:" + namespace. The caller closes it.
    */
   public static void outputElementStart(XMLStreamWriter out, String localName, String namespace,
                                         boolean writeNamespace) throws XMLStreamException {
      if (writeNamespace) {
         out.writeStartElement("", localName, "urn:" + namespace);
         out.writeDefaultNamespace("urn:" + namespace);
      } else {
         out.writeStartElement(localName);
      }
   }

   /**
    * Writes a soapenv:Header holding one element per context entry, named by its key, in the
    * version's namespace and with the value's text; nothing for a null or empty context.
    */
   public static void outputHeader(Marshaller marshaller, XMLStreamWriter out,
                                   ResponseContext ctx, VmodlVersion version,
                                   VmodlContext vmodlContext)
         throws XMLStreamException, MarshallException {
      if (ctx == null || ctx.isEmpty()) {
         return;
      }
      String ns = "urn:" + version.getNamespace();
      out.writeStartElement(SOAPENV_PREFIX, Constants.HEADER_QNAME.getLocalPart(), SOAPENV_NS);
      for (Map.Entry<String, Object> entry : ctx.entrySet()) {
         out.writeStartElement("", entry.getKey(), ns);
         out.writeDefaultNamespace(ns);
         if (entry.getValue() != null) {
            out.writeCharacters(entry.getValue().toString());
         }
         out.writeEndElement();
      }
      out.writeEndElement();
   }

   /**
    * Declares the prefix on the element just opened unless the writer already binds it to ns.
    */
   static void declareNamespace(XMLStreamWriter out, String prefix, String ns)
         throws XMLStreamException {
      if (!ns.equals(out.getNamespaceContext().getNamespaceURI(prefix))) {
         out.writeNamespace(prefix, ns);
         out.setPrefix(prefix, ns);
      }
   }
}
