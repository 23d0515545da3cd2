package com.vmware.vim.vmomi.server.exception;

/**
 * Thrown when the server cannot take a request now, e.g. when no session can be created for it.
 */
public class ServiceUnavailableException extends Exception {
   private static final long serialVersionUID = 1L;

   public ServiceUnavailableException(String message) {
      super(message);
   }
}
