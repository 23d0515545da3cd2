package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.server.mob.Authenticator;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

/**
 * MOB Authenticator Future implementation.
 */
public class AuthenticatorFutureImpl implements Authenticator.Future {

   /**
    * Session associated with this future.
    */
   private final Session _session;

   /**
    * Session auth data set on the Future.
    */
   private SessionAuthData _sessionAuthData;

   /**
    * Flag indicating the auth data was set.
    */
   private boolean _isSet;


   /**
    * Constructs the future with the session associated for this request.
    *
    * @param session session
    */
   public AuthenticatorFutureImpl(Session session) {
      _session = session;
   }

   @Override
   public Session getSession() {
      return _session;
   }

   @Override
   public synchronized void setSessionAuthData(SessionAuthData sessionAuthData) {
      _sessionAuthData = sessionAuthData;
      _isSet = true;
      notify();
   }

   @Override
   public synchronized SessionAuthData getSessionAuthData() {
      while (!_isSet) {
         try {
            wait();
         } catch (InterruptedException e) {
            // Be persistent
         }
      }
      return _sessionAuthData;
   }

}
