// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import java.lang.reflect.Method;

import com.vmware.vim.vmomi.core.exception.InternalException;
import com.vmware.vim.vmomi.core.types.ComplexTypeField;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlType;

/**
 * A property of a data object or fault, read and written through its getter and setter.
 */
class ComplexTypeFieldImpl extends VmodlFieldImpl implements ComplexTypeField {
   private final Method _getter;
   private final Method _setter;

   ComplexTypeFieldImpl(VmodlContext ctx, String name, VmodlType type, boolean optional,
         Method getter, Method setter) {
      super(ctx, name, type, optional);
      _getter = getter;
      _setter = setter;
   }

   @Override
   public Object get(Object target) {
      try {
         return _getter.invoke(target);
      } catch (ReflectiveOperationException e) {
         throw new InternalException("Cannot get property " + getName(), e);
      }
   }

   @Override
   public void set(Object target, Object value) {
      try {
         _setter.invoke(target, value);
      } catch (ReflectiveOperationException e) {
         throw new InternalException("Cannot set property " + getName(), e);
      }
   }
}
