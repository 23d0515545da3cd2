// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.exception;

/**
 * Failure to write a value as XML.
 */
public class MarshallException extends Exception {
   private static final long serialVersionUID = 1L;

   public MarshallException(String message) {
      super(message);
   }

   public MarshallException(String message, Throwable cause) {
      super(message, cause);
   }
}
