// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.RuntimeFault;

/**
 * The object a request names does not exist.
 */
public class ManagedObjectNotFound extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   private ManagedObjectReference _obj;

   public ManagedObjectReference getObj() {
      return _obj;
   }

   public void setObj(ManagedObjectReference obj) {
      _obj = obj;
   }
}
