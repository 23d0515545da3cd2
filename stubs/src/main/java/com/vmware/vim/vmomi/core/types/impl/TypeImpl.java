// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import com.vmware.vim.vmomi.core.types.VmodlType;

/**
 * A type of a simple kind; the base of the other types.
 */
class TypeImpl implements VmodlType {
   private final Kind _kind;
   private final String _wsdlName;
   private final Class<?> _typeClass;

   TypeImpl(Kind kind, String wsdlName, Class<?> typeClass) {
      _kind = kind;
      _wsdlName = wsdlName;
      _typeClass = typeClass;
   }

   @Override
   public Kind getKind() {
      return _kind;
   }

   @Override
   public String getWsdlName() {
      return _wsdlName;
   }

   @Override
   public String getTypeName() {
      return _wsdlName;
   }

   @Override
   public Class<?> getTypeClass() {
      return _typeClass;
   }

   @Override
   public String toString() {
      return _wsdlName;
   }
}
