// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.exception;

/**
 * Unexpected internal error.
 */
public class InternalException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public InternalException(String message) {
      super(message);
   }

   public InternalException(String message, Throwable cause) {
      super(message, cause);
   }
}
