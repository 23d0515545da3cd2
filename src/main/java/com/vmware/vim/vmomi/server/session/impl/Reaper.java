/*
 * Runs one background thread that owns an expiration-ordered set of idle sessions and closes each
 * one once its date has passed. Other threads never touch that set directly. requestClosing and
 * requestExpirationChange put tasks on a concurrent queue and interrupt the thread. The thread
 * drains the queue, expires the sessions that are due, then sleeps until the earliest remaining
 * expiration. Expiry takes the manager's monitor and then the session lock, the same order
 * SessionImpl uses.
 */
package com.vmware.vim.vmomi.server.session.impl;

import com.vmware.vim.vmomi.core.util.SHA1HashGenerator;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Queue;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Reaper implements Runnable {

   private static final Log                 LOG          =
                                                           LogFactory
                                                                 .getLog(Reaper.class);

   private final Queue<Runnable>            _tasks;
   /**
    * Read and changed only on the reaper thread, through the queued tasks and the run loop.
    */
   private final SortedSet<Session>         _expirationSet;
   private final Thread                     _reaperThread;
   /**
    * Volatile so the reaper thread sees a stop request made from another thread.
    */
   private volatile boolean                 _stop        = false;
   private SessionManager                   _sessionManager;

   /**
    *  Sort first by expiration date, then by id to have deterministic order.
    */
   private static class SessionComparator implements Comparator<Session> {
      @Override
      public int compare(Session lhs, Session rhs) {
         long left = lhs.getExpirationDateMs();
         long right = rhs.getExpirationDateMs();
         // When two dates are equal the IDs decide, so two sessions with the same date are not
         // taken as duplicates and dropped by the TreeSet.
         return (left < right) ? -1 : (left > right) ? 1 : lhs.getId().compareTo(rhs.getId());
      }
   }

   Reaper(final SessionManager sessionManager) {
      this._sessionManager = sessionManager;
      this._tasks = new ConcurrentLinkedQueue<Runnable>();
      this._expirationSet = new TreeSet<Session>(new SessionComparator());
      _reaperThread = new Thread(this, "VLSI-session-reaper");
      _reaperThread.start();
   }

   void requestClosing(final SessionImpl session) {
      schedule(new Runnable() {
         @Override
         public void run() {
            if (LOG.isDebugEnabled()) {
               LOG.debug("Closing session objects "
                     + SHA1HashGenerator.generateTruncated(session.getId()));
            }
            session.closeSessionObjects();
            _expirationSet.remove(session);
         }
      });
   }

   void requestExpirationChange(final SessionImpl session,
         final long newExpirationMs) {
      schedule(new Runnable() {
         @Override
         public void run() {
            if (LOG.isDebugEnabled()) {
               LOG.debug("Changing expiration date for session "
                     + SHA1HashGenerator.generateTruncated(session.getId())
                     + " to " + newExpirationMs);
            }
            // Remove before changing the date, because the TreeSet finds the entry by its current
            // date; re-adding afterwards puts it at the new position.
            _expirationSet.remove(session);
            session.setExpirationDateMs(newExpirationMs);

            // A session set to never expire (one that is in use) leaves the set entirely, so the
            // scan ignores it until it is returned.
            if (newExpirationMs != Long.MAX_VALUE) {
               _expirationSet.add(session);
            }
         }
      });
   }

   private void schedule(Runnable task) {
      _tasks.add(task);
      // The interrupt wakes the thread from its sleep so the new task runs promptly.
      _reaperThread.interrupt();
   }

   public void stop(final boolean doWait) {
      _stop = true;
      _reaperThread.interrupt();

      if (doWait) {
         try {
            _reaperThread.join();
         } catch (InterruptedException e) {
            // we'll catch it again in the if below
         }
      }

      if (doWait && _reaperThread.isAlive() && LOG.isWarnEnabled()) {
         LOG.warn("Could not shutdown the reaper thread.");
      }
   }

   @Override
   public void run() {
      while (!_stop) {
         LOG.debug("Processing changes");

         while (true) {
            Runnable task = _tasks.poll();
            if (task == null) {
               break;
            }

            task.run();
         }

         final long now = System.currentTimeMillis();
         final Iterator<Session> iter = _expirationSet.iterator();

         while (iter.hasNext()) {
            final Session session = iter.next();

            if (session.getExpirationDateMs() <= now) {
               synchronized (_sessionManager) {
                  synchronized (((SessionImpl) session).lock) {
                     // A due session that is still held is only dropped from the set, not closed;
                     // when its count later falls back to zero, returnSession queues a new date.
                     if (((SessionImpl) session).getUseCount() <= 0) {
                        if (LOG.isDebugEnabled()) {
                           LOG.debug("Expiring session "
                                 + SHA1HashGenerator.generateTruncated(session
                                       .getId()) + '('
                                 + session.getExpirationDateMs() + " < " + now
                                 + ')');
                        }

                        session.closeSession();
                        iter.remove();
                     } else {
                        iter.remove(); // Skip session but don't sleep until its
                                       // removal.
                     }
                  }
               }
            } else { // Stop checking session after first session in the future.
               // The set is sorted by date, so the first session still in the future ends the
               // scan.
               break;
            }
         }

         // Sleep until the earliest remaining expiration; for example, a first date of 10500 with
         // now at 10000 gives 500 ms. An empty set sleeps without limit until a task or stop
         // interrupts it.
         final long sleepInterval = !_expirationSet.isEmpty() ? _expirationSet
               .first().getExpirationDateMs()
               - now : Long.MAX_VALUE;

         if (!_stop) {
            try {
               Thread.sleep(sleepInterval);
            } catch (InterruptedException ex) {
               // We've been interrupted. This means that a new task has been
               // scheduled or the reaper is being stopped; the loop takes
               // care of both. No need to react.
            }
         }
      }
   }
}
