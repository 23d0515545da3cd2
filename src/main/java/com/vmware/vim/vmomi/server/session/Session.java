/*
 * Contract for a server-side session: an ID and nonce, write-once binding and auth data, keyed
 * session objects, an expiration date, and a protocol for holding and returning the session.
 */
package com.vmware.vim.vmomi.server.session;

import com.vmware.vim.vmomi.server.common.BindingInfo;

public interface Session {

   /**
    * Expiration a session carries while someone holds it; the reaper keeps no entry for sessions
    * with this date, so they do not time out.
    */
   static final long NEVER_EXPIRES       = Long.MAX_VALUE;

   public String getId();

   public Object getBindingInfo();

   public void setBindingInfo(BindingInfo bindingInfo);


   public SessionAuthData getAuthData();

   public void setAuthData(SessionAuthData authData);

   public void putSessionObject(String key, SessionObject obj);

   public SessionObject getSessionObject(String key);

   public boolean isClosed();

   public long getExpirationDateMs();

   public String getSessionNonce();

   // The return value indicates whether the session expiration date could be changed
   @Deprecated
   public boolean changeExpirationDateMs(long newDateMs);

   public void closeSession();

   public void returnSession();

}
