// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.soap;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.types.VmodlField;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads VMODL values from SOAP document/literal XML.
 */
public interface Unmarshaller {

   /**
    * Reads the value of the field starting at the current START_ELEMENT (or at START_DOCUMENT
    * of a fragment). A single value leaves the reader on its END_ELEMENT; an array consumes all
    * consecutive items of the same name and leaves the reader on the next START_ELEMENT or on
    * the parent's END_ELEMENT.
    */
   Object unmarshal(VmodlField field, XMLStreamReader in)
         throws XMLStreamException, UnmarshallException;
}
