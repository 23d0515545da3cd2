package com.vmware.vim.vmomi.server.exception;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;

/**
 * Thrown when no body handler supports the version or namespace of a request.
 */
public class UnsupportedVersionException extends UnmarshallException {
   private static final long serialVersionUID = 1L;

   public UnsupportedVersionException(String message) {
      super(message);
   }
}
