// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl;

/**
 * A fault any method may throw.
 */
public class RuntimeFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   public RuntimeFault() {
   }

   public RuntimeFault(String message) {
      super(message);
   }
}
