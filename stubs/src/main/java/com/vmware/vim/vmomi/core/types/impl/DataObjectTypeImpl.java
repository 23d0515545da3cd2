// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import com.vmware.vim.vmomi.core.types.DataObjectType;

/**
 * The type of a data object class.
 */
class DataObjectTypeImpl extends ComplexTypeImpl implements DataObjectType {

   DataObjectTypeImpl(String wsdlName, Class<?> typeClass) {
      super(Kind.DATA_OBJECT, wsdlName, typeClass);
   }
}
