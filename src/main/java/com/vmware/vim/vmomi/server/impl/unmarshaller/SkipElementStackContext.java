/*
 * Skips a whole element subtree by counting depth from 1. For <a><b/></a>, the inner start tag
 * raises the depth to 2 and the two end tags lower it to 0. The final END_ELEMENT is returned so
 * the main loop pops this context.
 */
package com.vmware.vim.vmomi.server.impl.unmarshaller;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SkipElementStackContext extends StackContext {

   @Override
   public int nextParsingEvent(XMLStreamReader input) throws XMLStreamException {
      int depth = 1, next = 0;
      while (depth > 0) {
         next = input.next();
         if (next == XMLStreamConstants.START_ELEMENT) {
            depth++;
         } else if (next == XMLStreamConstants.END_ELEMENT) {
            depth--;
         }
      }
      return next;
   }
}
