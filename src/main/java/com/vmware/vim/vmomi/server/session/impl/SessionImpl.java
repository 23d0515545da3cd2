/*
 * Holds one session's state and runs its lifecycle through a use count. A new session starts with
 * count 1 and no expiration. getSession calls useSession to increment the count, and returnSession
 * decrements it. When the last holder returns, the manager has the reaper set an expiration one
 * lifetime ahead; the next user cancels it with NEVER_EXPIRES. Mutable state is guarded by lock,
 * and closeSession, returnSession and setAuthData take the manager's monitor before lock.
 */
package com.vmware.vim.vmomi.server.session.impl;

import com.vmware.vim.vmomi.core.util.SHA1HashGenerator;
import com.vmware.vim.vmomi.server.common.BindingInfo;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;
import com.vmware.vim.vmomi.server.session.SessionObject;

import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionImpl implements Session {
   private static Log                              LOG = LogFactory.getLog(SessionImpl.class);

   /**
    * Package-visible so the reaper and manager can take it inside the manager monitor; code that
    * needs both acquires the manager first.
    */
   final         Object                            lock = new Object();

   private final SessionManagerImpl                _sessionManager;
   private final String                            _id;
   private SessionAuthData                         _authData;
   private final HashMap<String, SessionObject>    _objectMap;
   private long                                    _expirationDateMs;
   private String                                  _sessionNonce;
   private int                                     _useCount;
   private boolean                                 _isClosed;
   private BindingInfo                             _bindingInfo;

   public SessionImpl(SessionManagerImpl sessionManager, String id) {
      super();
      this._sessionManager = sessionManager;
      this._id        = id;
      this._authData  = null;
      this._objectMap = new HashMap<String, SessionObject>();
      this._bindingInfo = null;
      // Count 1 stands for the creator's hold, so the creator's first returnSession starts the
      // expiration clock.
      this._useCount = 1;
      this._isClosed = false;
      this._expirationDateMs = Session.NEVER_EXPIRES;
      this._sessionNonce = UUID.randomUUID().toString();
   }

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public Object getBindingInfo() {
      return _bindingInfo;
   }

   @Override
   public void setBindingInfo(BindingInfo bindingInfo) {
      // Write-once: a second call throws even if it passes the same value.
      if (_bindingInfo != null) {
         throw new IllegalStateException("BindingInfo can be set only once");
      }
      if (bindingInfo == null) {
         throw new IllegalArgumentException("BindingInfo is required");
      }
      _bindingInfo = bindingInfo;
   }

   @Override
   public SessionAuthData getAuthData() {
      synchronized (lock) {
         return _authData;
      }
   }

   @Override
   public void setAuthData(SessionAuthData authData) {
      synchronized (_sessionManager)
      {
         synchronized (lock)
         {
            if (_authData != null)
            {
               throw new IllegalStateException(
                     "SessionAuthData can be set only once");
            }
            if (authData == null)
            {
               throw new IllegalArgumentException(
                     "SessionAuthData is required");
            }

            // The manager then moves the session from its unauthenticated map to its authenticated
            // one, where least-recently-used eviction no longer applies.
            _authData = authData;
            // trigger the reservation of a logged in session slot
            _sessionManager.sessionAuthDataSet(_id);
         }
      }
   }

   @Override
   public void putSessionObject(final String key, final SessionObject obj) {
      synchronized (lock) {
         _objectMap.put(key, obj);
      }
   }

   @Override
   public SessionObject getSessionObject(final String key) {
      synchronized (lock) {
         return _objectMap.get(key);
      }
   }

   @Override
   public boolean isClosed() {
      synchronized (lock) {
         return _isClosed;
      }
   }

   @Override
   public long getExpirationDateMs() {
      synchronized (lock) {
         return _expirationDateMs;
      }
   }

   @Override
   public String getSessionNonce() {
      return _sessionNonce;
   }

   @Override
   public boolean changeExpirationDateMs(final long newDateMs) {
      synchronized (lock) {
         if (newDateMs <= 0) {
            throw new IllegalArgumentException("expiration date ms must be > 0");
         }

         if (_isClosed) {
            return false;
         }

         // Refuses while the session is held, since a held session must keep NEVER_EXPIRES so the
         // reaper leaves it alone.
         if (_useCount > 0) {
            throw new IllegalStateException("Session is in active use");
         }

         // This only queues the change and the reaper applies it later, so getExpirationDateMs may
         // still return the old date right after.
         _sessionManager.changeSessionExpirationDate(this, newDateMs);

         return true;
      }
   }

   @Override
   public void closeSession() {
      synchronized (_sessionManager) {
         synchronized (lock) {
            if (_isClosed) {
               return;
            }

            _isClosed = true;

            // A count above 1 means other holders are still using a session that is now closed.
            if (_useCount > 1 && LOG.isWarnEnabled()) {
               LOG.warn("closeSession called for "
                     + SHA1HashGenerator.generateTruncated(_id) + " with use count "
                     + _useCount);
            }

            // The manager drops the session from its maps and queues the closing of its session
            // objects on the reaper thread.
            _sessionManager.closeSession(this);
         }
      }
   }

   /**
    * This is called by users to waive their hold on the session.
    */
   @Override
   public void returnSession() {
      synchronized (_sessionManager) {
         synchronized (lock) {
            if (LOG.isTraceEnabled()) {
               LOG.trace(
                     "Session " + SHA1HashGenerator.generateTruncated(_id)
                           + " returned, use count is " + _useCount,
                     new IllegalStateException("Used for stack trace only"));
            }

            if (_isClosed) {
               return;
            }

            // The last holder returning starts the idle timer; for example, a lifetime of 1800000
            // ms and a return at time 1000 give an expiration of 1801000.
            if (_useCount == 1) {
               _sessionManager.changeSessionExpirationDate(this,
                     System.currentTimeMillis()
                           + _sessionManager.getSessionLifetime());
            }

            // A count already at 0 is not decremented further; the extra return is only logged.
            if (_useCount > 0) {
               --_useCount;
            } else {
               if (LOG.isErrorEnabled()) {
                  LOG.error("Detected multiple session returns for session "
                        + SHA1HashGenerator.generateTruncated(_id), new IllegalStateException("Used for stack trace only"));
               }
            }
         }
      }
   }

   /**
    * This is called when the session is about to be used for some action.
    * It increments the use count of the session. Only after receiving true from
    * this call, can one know the session can be used.
    *
    * @return true if the session can be used; false otherwise.
    */
   boolean useSession() {
      synchronized (lock) {
         if (_isClosed) {
            return false;
         }

         // The first holder of an idle session cancels its pending expiration, so the reaper will
         // not close it while it is in use.
         if (_useCount == 0) {
            _sessionManager.changeSessionExpirationDate(this,
                  Session.NEVER_EXPIRES);
         }

         ++_useCount;

         return true;
      }
   }

   int getUseCount() {
      synchronized (lock) {
         return _useCount;
      }
   }

   void setExpirationDateMs(final long expirationDateMs) {
      synchronized (lock) {
         _expirationDateMs = expirationDateMs;
      }
   }

   void closeSessionObjects() {
      synchronized (lock) {
         // Each exception is caught, so one failing callback does not stop the other objects, or
         // the auth data, from being notified.
         for (SessionObject o : _objectMap.values()) {
            try {
               o.sessionClosed();
            } catch (final Throwable t) {
               LOG.warn("Caught exception while closing session object", t);
            }
         }

         if (_authData != null) {
            try {
               _authData.sessionClosed();
            } catch (final Throwable t) {
               LOG.warn("Caught exception while closing session auth data", t);
            }
         }
      }
   }
}
