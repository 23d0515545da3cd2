/*
 * Captures one SOAP header parameter: its qualified name, its text content, and an optional type
 * name and mustUnderstand flag taken from its attributes. The text is returned unchanged as the
 * request-context value; the type is only used to check it.
 */
package com.vmware.vim.vmomi.server.impl.unmarshaller;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.impl.VmodlContextImpl;

import javax.xml.namespace.QName;

public class HeaderParamContext extends StackContext {

   private QName _key;
   private String _value;
   private String _type;
   private boolean _mustUnderstand;

   public HeaderParamContext(QName key, String type, boolean mustUnderstand) {
      _key = key;
      _type = type;
      _mustUnderstand = mustUnderstand;
   }

   @Override
   public void setValue(String value) throws UnmarshallException {
      _value = value;
   }

   @Override
   public String getValue() {
      return _value;
   }

   /**
    * Returns only the local name; the namespace is available separately through getNamespaceURI.
    */
   public String getKey() {
      return _key.getLocalPart();
   }

   public String getNamespaceURI() {
       return _key.getNamespaceURI();
   }

   public String getType() {
      return _type;
   }

   public void setType(String type) {
      _type = type;
   }

   public Object getUnmarshalledValue() throws UnmarshallException {
      // With no type the text is returned unchecked. A type name unknown to the core context
      // always fails. A known non-string type fails only when mustUnderstand was "1"; otherwise
      // the raw text still passes through.
      if (null != _type) {
         // Resolve type name
         VmodlType type =
            VmodlContextImpl.getCoreContext().getVmodlTypeMap().getVmodlType(_type);
            if (type == null) {
                throw new UnmarshallException("Type " + _type + " is not available in the core VmodlContext.");
            }
         if ((type.getKind() != VmodlType.Kind.STRING) && _mustUnderstand) {
            throw new UnmarshallException("Unexpected type in request context: " + type.getKind());
         }
      }
      return _value;
   }
}
