// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core;

import com.vmware.vim.binding.vmodl.ManagedObject;

/**
 * Consumer methods of a client-side proxy for a managed object.
 */
public interface Stub {

   /**
    * Sets the context sent with every later call through this stub.
    */
   void _setRequestContext(RequestContext context);

   /**
    * @return the context of the reply to the last call made by this thread
    */
   ResponseContext _getResponseContext();

   /**
    * @return the managed object interface this stub implements
    */
   Class<? extends ManagedObject> _getManagedObjectClass();
}
