// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.soap;

import com.vmware.vim.vmomi.core.exception.MarshallException;
import com.vmware.vim.vmomi.core.types.VmodlField;

import javax.xml.stream.XMLStreamWriter;

/**
 * Writes VMODL values as SOAP document/literal XML.
 */
public interface Marshaller {

   /**
    * Writes the value as elements named by the field's WSDL name (one per item for arrays,
    * nothing for null), then flushes the writer.
    */
   void marshal(VmodlField field, Object value, XMLStreamWriter out) throws MarshallException;

   /**
    * Writes a complete soapenv:Fault element for the fault, whose detail is named by the
    * declared fault type, then flushes the writer.
    */
   void marshalSoapFault(Exception fault, String declaredFaultWsdlName, XMLStreamWriter out)
         throws MarshallException;
}
