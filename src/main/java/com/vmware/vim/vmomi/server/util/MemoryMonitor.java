package com.vmware.vim.vmomi.server.util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

public class MemoryMonitor {
   // Collection of known memory listeners
   private final Collection<Listener> _listeners = new HashSet<Listener>();

   // List of memory pools for which the usage threshold is supported
   private static final List<MemoryPoolMXBean> _pools = findPools();

   private static MemoryMonitor _monitor;

   public synchronized static MemoryMonitor getMonitor() {
      if (_monitor == null) {
         _monitor = new MemoryMonitor();
      }
      return _monitor;
   }

   private MemoryMonitor() {
      // Obtain the emitter for the memory notifications by casting the MemoryMXBean instance
      // to a NotificationEmitter.
      MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
      if (!(mbean instanceof NotificationEmitter)) {
         throw new RuntimeException("Unsupported JVM - can not cast MemoryMXBean "
               + "to NotificationsEmitter");
      }
      NotificationEmitter emitter = (NotificationEmitter) mbean;
      NotificationListener handler = new NotificationListener() {
         @Override
         public void handleNotification(Notification notification, Object handback) {
            if (notification.getType().equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED)) {
               for (MemoryPoolMXBean pool : _pools) {
                  if (pool.isUsageThresholdExceeded()) {
                     synchronized (_listeners) {
                        for (Listener listener : _listeners) {
                           listener.memoryUsageHigh(pool.getName(), pool.getUsage());
                        }
                     }
                  }
               }
            }
         }
      };
      emitter.addNotificationListener(handler, null, null);
   }

   /**
    * Used to receive notification whenever memory usage is high. A usage is high when it exceeds
    * the threshold set by calling the {@link MemoryMonitor#setThreshold(double)} method.
    * Implementations of this interface should be registered or unregistered through the
    * {@link MemoryMonitor#addListener(Listener)} and
    * {@link MemoryMonitor#removeListener(Listener)} methods.
    */
   public interface Listener {
      /**
       * Called whenever memory usage is high. Note that high memory usage is determined by
       * comparing the current memory usage with a percentage of the overall memory.
       *
       * @param poolName the name of the memory pool which usage exceeded the high memory threshold.
       * @param details the memory usage details about the pool which usage exceeded the threshold.
       */
      void memoryUsageHigh(String poolName, MemoryUsage details);
   }

   /**
    * Defines what percentage of the overall memory is considered high memory usage. Once the high
    * memory usage is reached, each registered <code>Listener</code> will receive a
    * <code>memoryUsageHigh(...)</code> callback.
    *
    * @param percentage the percentage of the overall available memory for the current memory pool.
    *
    * @throws IllegalArgumentException if <code>percentage</code> is less or equal to zero or is
    * greater than 100.
    *
    * @see Listener
    */
   public void setThreshold(double percentage) {
      if (percentage <= 0 || percentage > 100) {
         throw new IllegalArgumentException("Percentage not in range");
      }
      for (MemoryPoolMXBean pool : _pools) {
         long max = pool.getUsage().getMax();
         if (max < 0) {
            continue; // no maximum (-1), e.g. Metaspace: no percentage of it
         }
         long threshold = (long) (max * (percentage / 100));
         pool.setUsageThreshold(threshold);
      }
   }

   public boolean addListener(Listener listener) {
      synchronized (_listeners) {
         return _listeners.add(listener);
      }
   }

   public boolean removeListener(Listener listener) {
      synchronized (_listeners) {
         return _listeners.remove(listener);
      }
   }

   public void setListeners(Collection<Listener> listeners) {
      synchronized (_listeners) {
         _listeners.clear();
         if (listeners != null) {
            _listeners.addAll(listeners);
         }
      }
   }

   private static List<MemoryPoolMXBean> findPools() {
      List<MemoryPoolMXBean> result = new ArrayList<MemoryPoolMXBean>();
      for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
         if (pool.isUsageThresholdSupported()) {
            result.add(pool);
         }
      }
      return result;
   }
}
