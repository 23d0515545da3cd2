// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.core.types.VmodlVersionMap;

/**
 * The one process-wide context: the core types and every type derived since.
 */
public class VmodlContextImpl extends VmodlContext {
   private static final VmodlContextImpl _instance = new VmodlContextImpl();

   private final VmodlVersionMap _versionMap = new VmodlVersionMapImpl();
   private final VmodlTypeMap _typeMap = new VmodlTypeMapImpl(this);

   private VmodlContextImpl() {
   }

   /**
    * The context of the core types; the same as {@link VmodlContext#getContext()}.
    */
   public static VmodlContext getCoreContext() {
      return _instance;
   }

   @Override
   public VmodlTypeMap getVmodlTypeMap() {
      return _typeMap;
   }

   @Override
   public VmodlVersionMap getVmodlVersionMap() {
      return _versionMap;
   }
}
