package com.vmware.vim.vmomi.server.mob;

import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

/** 
 * An abstract, partially-asynchronous interface for authenticators. 
 * The authenticator will be passed a .Future through
 * which it will return the Session.
 */
public interface Authenticator {
   /**
    * Authenticate a user (who may already have a Session).
    * 
    * @param username - users name.
    * @param password - user's password.
    * @param future - the Future through which to return the (new) Session.
    */
   void authenticate(String username, String password, Future future);
   
   public interface Future {
      /** 
       * Pass in session information.
       *  
       * @param sessionAuthData - the SessionAuthData for this session.
       */
      void setSessionAuthData(SessionAuthData sessionAuthData);

      /**
       * Obtain existing session, if any.
       * 
       * @return the Session.
       */
      Session getSession();

      /**
       * Obtain existing SessionAuthData, if any.
       * 
       * @return the SessionAuthData.
       */
      SessionAuthData getSessionAuthData();
   }

}
