// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import java.lang.reflect.Array;

import com.vmware.vim.vmomi.core.types.VmodlArrayType;
import com.vmware.vim.vmomi.core.types.VmodlType;

/**
 * The type of a Java array, named "ArrayOf" and its component's name capitalised.
 */
class ArrayTypeImpl extends TypeImpl implements VmodlArrayType {
   private final VmodlType _componentType;

   ArrayTypeImpl(Class<?> arrayClass, VmodlType componentType) {
      super(Kind.ARRAY, "ArrayOf" + VmodlTypeMapImpl.capitalize(componentType.getWsdlName()),
            arrayClass);
      _componentType = componentType;
   }

   @Override
   public VmodlType getComponentType() {
      return _componentType;
   }

   @Override
   public Object newInstance(int length) {
      return Array.newInstance(_componentType.getTypeClass(), length);
   }
}
