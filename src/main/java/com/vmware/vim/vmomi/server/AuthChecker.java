package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/**
 * Provides a mechanism to perform authentication for operations received by this endpoint.
 */
public interface AuthChecker {
   /**
    * Validates the authentication state found in activation.
    *
    * @param activation contains the authentication state. This can be the http headers or
    * a session object, depending on the concrete AuthChecker implementation.
    *
    * @throws RuntimeFault indicating that authentication is invalid.
    */
   void checkAuthentication(Activation activation) throws RuntimeFault;
}
