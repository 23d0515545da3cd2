// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.sso.client.exception;

/**
 * The SAML token is malformed, not signed by a trusted STS, or not valid now.
 */
public class InvalidTokenException extends Exception {
   private static final long serialVersionUID = 1L;

   public InvalidTokenException(String message) {
      super(message);
   }

   public InvalidTokenException(String message, Throwable cause) {
      super(message, cause);
   }
}
