package com.example.hello;

import com.vmware.vim.vmomi.server.mob.Authenticator;

/**
 * Lets a person into the managed object browser with the same user name and password as
 * {@link HelloService#login}.
 */
public class HelloAuthenticator implements Authenticator {
   private final String _userName;
   private final String _password;

   public HelloAuthenticator(String userName, String password) {
      _userName = userName;
      _password = password;
   }

   /**
    * Completes the future with the user's auth data, or with null for an unknown user name or a
    * wrong password.
    */
   @Override
   public void authenticate(String username, String password, Future future) {
      if (_userName.equals(username) && _password.equals(password)) {
         future.setSessionAuthData(new UserAuthData(username));
      } else {
         future.setSessionAuthData(null);
      }
   }
}
