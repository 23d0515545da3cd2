// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.util;

import com.vmware.vim.binding.vmodl.ManagedObject;

/**
 * Prepares managed objects for serving.
 */
public final class ServiceObjectUtil {

   private ServiceObjectUtil() {
   }

   /**
    * @return the object to serve for the given one; this type system serves the object itself
    */
   public static ManagedObject adaptService(ManagedObject service) {
      return service;
   }
}
