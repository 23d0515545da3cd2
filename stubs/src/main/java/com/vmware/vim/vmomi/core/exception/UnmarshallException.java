// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.exception;

/**
 * Failure to read a value from XML.
 */
public class UnmarshallException extends Exception {
   private static final long serialVersionUID = 1L;

   public UnmarshallException(String message) {
      super(message);
   }

   public UnmarshallException(String message, Throwable cause) {
      super(message, cause);
   }
}
