/*
 * Base parse context with these defaults: nested elements are rejected, text is ignored, no value
 * is reported, and the reader advances one event per loop step. Subclasses override only what
 * their element allows.
 */
package com.vmware.vim.vmomi.server.impl.unmarshaller;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class StackContext {
   public StackContext getNestedContext(QName name, Map<QName, String> attrs)
         throws UnmarshallException {
      throw new UnmarshallException(String.format(
         "Unsupported nested context '%1$s'", name));
   }

   public void setValue(String value) throws UnmarshallException {
   }

   public String getValue() {
     return null;
   }

   public int nextParsingEvent(XMLStreamReader input) throws XMLStreamException {
      return input.next();
   }
}
