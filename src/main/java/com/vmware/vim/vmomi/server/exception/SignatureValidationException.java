package com.vmware.vim.vmomi.server.exception;

/**
 * Thrown when the signature of a request could not be validated because of an error, as opposed
 * to {@link InvalidSignatureException}, which tells that the signature was found invalid.
 */
public class SignatureValidationException extends Exception {
   private static final long serialVersionUID = 1L;

   public SignatureValidationException(Throwable cause) {
      super(cause);
   }

   public SignatureValidationException(String message, Throwable cause) {
      super(message, cause);
   }
}
