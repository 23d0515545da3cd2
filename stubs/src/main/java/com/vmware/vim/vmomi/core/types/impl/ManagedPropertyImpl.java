// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedProperty;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlType;

/**
 * A property of a managed object type, read through its accessor getX(Future).
 */
class ManagedPropertyImpl extends VmodlFieldImpl implements ManagedProperty {
   private final ManagedMethod _accessor;

   ManagedPropertyImpl(VmodlContext ctx, String name, VmodlType type, ManagedMethod accessor) {
      super(ctx, name, type, true);
      _accessor = accessor;
   }

   @Override
   public ManagedMethod getAccessor() {
      return _accessor;
   }
}
