/*
 * Periodically logs at debug level how many garbage collections each JVM collector has run since
 * the last check. The constructor schedules this task on its own Timer at once and then every
 * period seconds. run compares each collector's current count and accumulated time against a
 * LastCollectionInfo kept per collector name in _lastGc, and logs only when the count has changed.
 * Both shutdown and shutdownNow cancel the timer.
 */
package com.vmware.vim.vmomi.server.util;

import com.vmware.vim.vmomi.core.common.LifecycleListener;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GcTimerTask extends TimerTask implements LifecycleListener{
   
   /**
    * Holds the last seen count and time for one collector, plus the differences recorded at its
    * most recent change.
    */
   private class LastCollectionInfo {
      
      private long      _count;
      private long      _time;
      private long      _deltaCount = 0;
      private long      _deltaTime  = 0;
      
      public LastCollectionInfo(long count, long time) {
         _count = count;
         _time = time;
      }
      
      /**
       * Updates only when the count differs. For example, a baseline of 10 collections and 200 ms
       * followed by readings of 13 and 260 gives deltas of 3 and 60 and returns true. An unchanged
       * count returns false and keeps the old deltas.
       */
      boolean checkAndSet(long count, long time) {
         if (_count != count) {
            _deltaCount = count - _count;
            _deltaTime  = time - _time;
            _count = count;
            _time = time;
            return true;
         }
         return false;
      }

      public long getCount() {
         return _count;
      }

      public long getDeltaCount() {
         return _deltaCount;
      }

      public long getDeltaTime() {
         return _deltaTime;
      }
      
   }

   private final Map<String, LastCollectionInfo> _lastGc      = new HashMap<String, LastCollectionInfo>();
   private final Log                             _logger      =
                                                                    LogFactory
                                                                          .getLog(GcTimerTask.class);
   private final Timer                           _timer       = new Timer("GCTimer");
   /**
    * The format arguments are, in order: collector name, delta count, total count and delta time.
    */
   private static final String                   DEFAULT_LOG_FORMAT = "%1$s -> %2$d(%3$d), %4$d ms"; //GC Name -> Delta Count(Count), Time in msec
   private final String                          _logFormat;
   public static final int                       MIN_PERIOD         = 5;
                                                  
   /**
    * period is in seconds and must exceed MIN_PERIOD, so 5 is rejected and 6 is accepted.
    * _logFormat is assigned before scheduling because the first run starts immediately on the
    * timer thread.
    */
   public GcTimerTask(int period, String logFormat) {
      if (period <= MIN_PERIOD) {
         throw new IllegalArgumentException();
      }
      _logFormat = logFormat != null ? logFormat : DEFAULT_LOG_FORMAT;
      _timer.schedule(this, 0, period * 1000);
   }

   @Override
   public void run() {
      // While debug logging is off, no baselines are collected, so the first scan after debug is
      // enabled only records them.
      if (!_logger.isDebugEnabled()) {
         return;
      }
      
      List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
      for (GarbageCollectorMXBean gc : gcBeans) {
         LastCollectionInfo last = getLast(gc);
         if(last.checkAndSet(gc.getCollectionCount(), gc.getCollectionTime())) {
            _logger.debug(String.format(
                  _logFormat, 
                  new Object[] {gc.getName(), last.getDeltaCount(), 
                                                     last.getCount(), last.getDeltaTime()})); 
         }
      }
   }

   /**
    * A new baseline takes the current readings, so the checkAndSet call that follows returns false
    * unless the count changed between the two reads.
    */
   private LastCollectionInfo getLast(GarbageCollectorMXBean gc) {
      LastCollectionInfo last = _lastGc.get(gc.getName());
      if (last == null) {
         last = new LastCollectionInfo(gc.getCollectionCount(), gc.getCollectionTime());
         _lastGc.put(gc.getName(), last);
      }
      return last;
   }

   public void shutdown() {
      shutdownNow();
   }

   public void shutdownNow() {
      _timer.cancel();
   }
}
