package com.example.hello;

import com.vmware.vim.binding.vmodl.fault.SecurityError;

/**
 * Thrown before a call when the session has not logged in (see {@link AuthenticationValidator}).
 */
public class NotAuthenticated extends SecurityError {
   private static final long serialVersionUID = 1L;
}
