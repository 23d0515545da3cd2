/*
 * Gates each call on authentication: when login is required, every method except one named "login"
 * goes to the auth checker, and a RuntimeFault it throws is returned as the validation result
 * instead of propagating; null lets the call proceed.
 */
package com.example.hello;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AuthChecker;
import com.vmware.vim.vmomi.server.util.SyncActivationValidator;

/**
 * Runs the auth checker before every method but {@link HelloService#login}, when login is
 * required (the setting example.requireLogin).
 */
public class AuthenticationValidator implements SyncActivationValidator.Validator {
   private final AuthChecker _authChecker;
   /**
    * Defaults to true, so the check applies unless setLoginRequired(false) is called.
    */
   private boolean _loginRequired = true;

   public AuthenticationValidator(AuthChecker authChecker) {
      _authChecker = authChecker;
   }

   public void setLoginRequired(boolean loginRequired) {
      _loginRequired = loginRequired;
   }

   @Override
   public Exception validate(Activation activation) {
      // The exemption matches the method name only, so any method named login on any object skips
      // the check.
      if (!_loginRequired || "login".equals(activation.getMethod().getName())) {
         return null;
      }
      try {
         _authChecker.checkAuthentication(activation);
         return null;
      } catch (RuntimeFault fault) {
         return fault;
      }
   }
}
