package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AuthChecker;

/**
 * Default implementation for checking if session is valid. The check is simple:
 * if authData is not set on session, we call it not valid and throw the runtime fault passed via this object's
 * constructor.
 */
public class SessionStateBasedAuthenticationChecker implements AuthChecker {
   private final RuntimeFault _fault;

   public SessionStateBasedAuthenticationChecker(RuntimeFault fault) {
      _fault = fault;
   }

   @Override
   public void checkAuthentication(Activation activation) {
      if (activation.getSession() == null || activation.getSession().getAuthData() == null) {
         throw _fault;
      }
   }
}
