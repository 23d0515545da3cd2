// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.impl;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

/**
 * Shared, configured StAX factories for reading requests and writing replies.
 */
public final class XMLFactories {

   private static final XMLInputFactory  _inputFactory  = createInputFactory();
   private static final XMLOutputFactory _outputFactory = XMLOutputFactory.newInstance();

   private XMLFactories() {
   }

   /**
    * @return a namespace-aware factory that reads no DTD and resolves no external entity; text
    *         comes as one event per run
    */
   public static XMLInputFactory getInputFactory() {
      return _inputFactory;
   }

   /**
    * @return a plain (non-repairing) factory: writers declare their namespaces themselves
    */
   public static XMLOutputFactory getOutputFactory() {
      return _outputFactory;
   }

   private static XMLInputFactory createInputFactory() {
      XMLInputFactory factory = XMLInputFactory.newInstance();
      factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
      factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
      return factory;
   }
}
