package com.vmware.vim.vmomi.server.exception;

/**
 * Thrown when the signature of a request is not valid: malformed, expired, not made by a
 * trusted token or not covering the elements that must be signed.
 */
public class InvalidSignatureException extends Exception {
   private static final long serialVersionUID = 1L;

   public InvalidSignatureException(String message) {
      super(message);
   }

   public InvalidSignatureException(Throwable cause) {
      super(cause);
   }

   public InvalidSignatureException(String message, Throwable cause) {
      super(message, cause);
   }
}
