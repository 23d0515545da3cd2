/*
 * Decides each call from the session's user and the method name alone and ignores the required
 * privileges: a session whose user equals the read-only user and calls a method named increment
 * gets a SecurityError, and every other call is authorized.
 */
package com.example.hello;

import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.Authorizer;
import com.vmware.vim.vmomi.server.PrivilegeAuthorizer;
import com.vmware.vim.vmomi.server.session.Session;

import java.util.List;

/**
 * The example's rule: the read-only user may call every method but {@link Counter#increment};
 * every other caller may call them all.
 */
public class ReadOnlyUserAuthorizer implements PrivilegeAuthorizer {
   private final String _readOnlyUser;

   public ReadOnlyUserAuthorizer(String readOnlyUser) {
      _readOnlyUser = readOnlyUser;
   }

   @Override
   public void authorize(Activation activation, List<Authorizer.ObjectPrivilege> requiredPrivileges,
         Authorizer.Future future) {
      Session session = activation.getSession();
      // Sessions without auth data pass this test and are authorized; each call ends in exactly
      // one of setSecurityError or setAuthorized.
      if (session != null && session.getAuthData() != null
            && _readOnlyUser.equals(session.getAuthData().getUser())
            && "increment".equals(activation.getMethod().getName())) {
         SecurityError error = new SecurityError();
         error.setMessage("User " + _readOnlyUser + " may not call increment");
         future.setSecurityError(error);
      } else {
         future.setAuthorized();
      }
   }
}
