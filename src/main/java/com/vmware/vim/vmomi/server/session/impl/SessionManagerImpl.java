/*
 * Tracks live sessions in two maps, authenticated and unauthenticated, and caps their combined
 * count. createSession generates an ID, builds the session through getNewSession and stores it in
 * the unauthenticated map. That map is access-ordered and closes its least recently used entry
 * once the total exceeds the cap; setting auth data later moves the session to the authenticated
 * map. getSession looks in both maps and takes a hold on the session, while expiration changes and
 * closing work go to a Reaper thread. This instance's monitor guards both maps and is taken before
 * any session lock.
 */
package com.vmware.vim.vmomi.server.session.impl;

import com.vmware.vim.vmomi.core.common.LifecycleListener;
import com.vmware.vim.vmomi.core.util.SHA1HashGenerator;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionIdGenerator;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionManagerImpl implements SessionManager, LifecycleListener,
      SessionManagerImplMBean {

   private static final Log LOG = LogFactory
         .getLog(SessionManagerImpl.class);

   private static final long               ONE_MINUTE_MS             = 1000 * 60;
   /**
    * 30 minutes, that is 1800000 ms of idle time before a returned session expires.
    */
   private static final long               DEFAULT_SESSION_LIFETIME_MS =
         30 * ONE_MINUTE_MS;
   private static final int                DEFAULT_MAX_SESSIONS      = 500;

   private long                            _sessionLifetimeMs;
   private int                             _maxSessions;
   private SessionIdGenerator              _sessionIdGenerator;
   private final HashMap<String, SessionImpl> _authenticatedSessions = new HashMap<String, SessionImpl>();

   class UnauthenticatedSessionMap extends LinkedHashMap<String, SessionImpl> {

      UnauthenticatedSessionMap() {
         // The third argument makes the order follow access, so each get in getSession marks a
         // session as recently used and eviction picks the one idle longest.
         super(16, (float) 0.75, true);
      }

      @Override
      protected boolean removeEldestEntry(Map.Entry<String, SessionImpl> eldest) {
         // Authenticated sessions count toward the cap but are never evicted here; for example,
         // with a cap of 500 and 300 authenticated sessions, the 201st unauthenticated put evicts
         // the eldest unauthenticated one.
         if (size() + _authenticatedSessions.size() > _maxSessions) {
            // Closes the evicted session so its holders see it as closed and the reaper releases
            // its objects.
            eldest.getValue().closeSession();
            return true; // Remove the eldest entry
         }

         return false; // Keep it
      }
   }

   private final UnauthenticatedSessionMap _unauthenticatedSessions = new UnauthenticatedSessionMap();
   private final Reaper                    _reaper;

   public SessionManagerImpl() {
      setSessionLifetime(DEFAULT_SESSION_LIFETIME_MS);
      setMaxSessions(DEFAULT_MAX_SESSIONS);
      // The reaper thread starts here, so each manager starts a background thread that shutdown or
      // shutdownNow must stop.
      _reaper = new Reaper(this);
      _sessionIdGenerator = new DefaultSessionIdGenerator();
   }

   @Override
   public void setSessionLimits(final long sessionLifetimeMs, final int maxSessions) {
      setSessionLifetime(sessionLifetimeMs);
      setMaxSessions(maxSessions);
   }

   @Override
   public synchronized int getMaxSessions() {
      return _maxSessions;
   }

   @Override
   public synchronized void setMaxSessions(int maxSessions) {
      if (maxSessions <= 0) {
         throw new IllegalArgumentException("max sessions must be > 0");
      }

      if (LOG.isDebugEnabled()) {
         LOG.debug("Setting max session count to " + maxSessions);
      }

      _maxSessions = maxSessions;
   }

   @Override
   public synchronized long getSessionLifetime() {
      return _sessionLifetimeMs;
   }

   @Override
   public synchronized void setSessionLifetime(long sessionLifetimeMs) {
      if (sessionLifetimeMs <= 0) {
         throw new IllegalArgumentException("session lifetime must be > 0");
      }

      if (LOG.isDebugEnabled()) {
         LOG.debug("Setting session lifetime to " + sessionLifetimeMs + " ms");
      }

      _sessionLifetimeMs = sessionLifetimeMs;
   }

   @Override
   public synchronized SessionIdGenerator getSessionIdGenerator() {
      return _sessionIdGenerator;
   }

   @Override
   public synchronized void setSessionIdGenerator(SessionIdGenerator generator) {
      if (generator == null) {
         throw new IllegalArgumentException("SessionIdGenerator is required");
      }

      _sessionIdGenerator = generator;
   }

   @Override
   public Session createSession() {
      return createSession(null);
   }

   @Override
   public synchronized Session createSession(String clientSessionId) {
      // Only authenticated sessions block creation; unauthenticated ones are evicted to make room.
      if (_authenticatedSessions.size() >= _maxSessions) {
         if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("Too many authenticated sessions (%d), cannot create new session", _authenticatedSessions.size()));
         }

         return null;
      }

      // The generator runs under this monitor, so a slow generator delays every other synchronized
      // manager call.
      String serverSessionId = _sessionIdGenerator.generateId(clientSessionId);

      if (serverSessionId == null || serverSessionId.isEmpty()) {
         if (LOG.isErrorEnabled()) {
            LOG.error(String.format("Generator returned an empty ID for client side session with ID %s", SHA1HashGenerator.generateTruncated(clientSessionId)));
         }

         return null;
      }

      SessionImpl session = getNewSession(serverSessionId);

      if (session == null) {
         if (LOG.isErrorEnabled()) {
            LOG.error(String.format("getNewSession() for ID %s returned null", SHA1HashGenerator.generateTruncated(serverSessionId)));
         }

         return null;
      }

      // A mismatched ID is only logged; the session is stored under its own ID, and that is the ID
      // getSession must be given.
      if (!serverSessionId.equals(session.getId())) {
         if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("A new session should use ID %s but uses ID %s instead", SHA1HashGenerator.generateTruncated(serverSessionId), SHA1HashGenerator.generateTruncated(session.getId())));
         }
      }

      _unauthenticatedSessions.put(session.getId(), session);

      return session;
   }

   /**
    * Hook for subclasses to supply a SessionImpl subtype; if it returns null, createSession
    * returns null.
    */
   protected SessionImpl getNewSession(String sessionId) {
      return new SessionImpl(this, sessionId);
   }

   @Override
   public Session getSession(final String id) {
      SessionImpl session;

      synchronized (this) {
         session = _authenticatedSessions.get(id);

         if (session == null) {
            session = _unauthenticatedSessions.get(id);
         }
      }

      if (session == null) {
         return null;
      }

      // The map lookup and the hold happen under separate locks, and useSession's closed check
      // catches a session closed in between, so null is returned.
      synchronized (session.lock) {
         if (session.useSession()) {
            if (LOG.isDebugEnabled()) {
               LOG.debug("Getting session "
                     + SHA1HashGenerator.generateTruncated(session.getId()));
            }

            return session;
         }

         return null;
      }
   }

   @Override
   public void returnSession(final Session session) {
      // A null session is ignored, so callers may pass getSession's result straight in.
      if (session != null) {
         session.returnSession();
      }
   }

   /**
    * Only a session still in the unauthenticated map is moved; one already evicted or closed stays
    * out of both maps.
    */
   synchronized void sessionAuthDataSet(final String sessionId) {
      // (This call is triggered by SessionImpl when auth data is set)
      SessionImpl newAuthenticatedSession = _unauthenticatedSessions
            .remove(sessionId);

      if (newAuthenticatedSession != null) {
         _authenticatedSessions.put(sessionId, newAuthenticatedSession);
      }
   }

   /**
    * Not synchronized, because it only enqueues on the reaper's concurrent queue; useSession calls
    * it while holding just the session lock.
    */
   void changeSessionExpirationDate(Session session, long newExpirationDateMs) {
      _reaper.requestExpirationChange((SessionImpl) session,
            newExpirationDateMs);
   }

   synchronized void closeSession(final Session session) {
      if (LOG.isDebugEnabled()) {
         LOG.debug("closeSession("
               + SHA1HashGenerator.generateTruncated(session.getId()) + ')');
      }

      // The auth data decides which map to remove from, since setting it moved the session to the
      // authenticated map.
      if (session.getAuthData() != null) {
         if (_authenticatedSessions.remove(session.getId()) != null) {
            if (LOG.isDebugEnabled()) {
               LOG.debug("Removed authenticated session "
                     + SHA1HashGenerator.generateTruncated(session.getId()));
            }
         }
      } else {
         if (_unauthenticatedSessions.remove(session.getId()) != null) {
            if (LOG.isDebugEnabled()) {
               LOG.debug("Removed unauthenticated session "
                     + SHA1HashGenerator.generateTruncated(session.getId()));
            }
         }
      }

      // Session objects are closed later on the reaper thread, not here under the manager monitor.
      _reaper.requestClosing((SessionImpl) session);
   }

   synchronized int getNumSessions() {
      return _unauthenticatedSessions.size() + _authenticatedSessions.size();
   }

   synchronized void dumpSessions() {
      if (LOG.isDebugEnabled()) {
         LOG.debug("Session dump as of " + System.currentTimeMillis());
         LOG.debug("Unauthenticated sessions:");
         // values(): get() on this access-ordered map would reorder it during the iteration
         for (final SessionImpl session : _unauthenticatedSessions.values()) {
            LOG.debug(session.getUseCount() + " "
                  + SHA1HashGenerator.generateTruncated(session.getId()) + " "
                  + session.getExpirationDateMs());
         }

         LOG.debug("Authenticated sessions:");
         for (String s : _authenticatedSessions.keySet()) {
            final SessionImpl session = _authenticatedSessions.get(s);
            LOG.debug(session.getUseCount() + " "
                  + SHA1HashGenerator.generateTruncated(session.getId()) + " "
                  + session.getExpirationDateMs());
         }

      }
   }

   public synchronized void shutdown() {
      // Waits for the reaper thread to end; shutdownNow only signals it.
      _reaper.stop(true);
   }

   public synchronized void shutdownNow() {
      _reaper.stop(false);
   }

   @Override
   public int getAuthenticatedSessions() {
      return _authenticatedSessions.size();
   }

   @Override
   public int getUnauthenticatedSessions() {
      return _unauthenticatedSessions.size();
   }
}
