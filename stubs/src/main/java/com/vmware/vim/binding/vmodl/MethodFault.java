// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl;

/**
 * The base of VMODL faults. Its properties are those of the subclasses; the message is set with
 * setMessage.
 */
public class MethodFault extends RuntimeException {
   private static final long serialVersionUID = 1L;

   private String _message;

   public MethodFault() {
   }

   public MethodFault(String message) {
      _message = message;
   }

   public void setMessage(String message) {
      _message = message;
   }

   @Override
   public String getMessage() {
      return _message;
   }
}
