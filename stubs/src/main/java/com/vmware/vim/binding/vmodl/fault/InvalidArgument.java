// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/**
 * An argument that is not valid; invalidProperty names it.
 */
public class InvalidArgument extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   private String _invalidProperty;

   public String getInvalidProperty() {
      return _invalidProperty;
   }

   public void setInvalidProperty(String invalidProperty) {
      _invalidProperty = invalidProperty;
   }
}
