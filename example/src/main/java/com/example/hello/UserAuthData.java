package com.example.hello;

import com.vmware.vim.vmomi.server.session.SessionAuthData;

/**
 * The auth data of a logged-in session: the user's name.
 */
public class UserAuthData implements SessionAuthData {
   private final String _user;

   public UserAuthData(String user) {
      _user = user;
   }

   @Override
   public String getUser() {
      return _user;
   }

   @Override
   public void sessionClosed() {
   }
}
