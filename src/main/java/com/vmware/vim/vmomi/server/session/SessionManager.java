package com.vmware.vim.vmomi.server.session;

public interface SessionManager {

   /**
    * Sets the session lifetime and the maximum number of sessions in one call.
    *
    * @deprecated
    */
   @Deprecated
   void setSessionLimits(long sessionLifetimeMs, int maxSessions);

   long getSessionLifetime();
   void setSessionLifetime(long sessionLifetimeMs);

   int getMaxSessions();

   void setMaxSessions(int maxSessions);

   void setSessionIdGenerator(SessionIdGenerator generator);
   SessionIdGenerator getSessionIdGenerator();

   Session createSession();
   Session createSession(String clientSessionId);
   Session getSession(String sessionId);
   void returnSession(Session session);

}
