package com.example.hello;

import java.lang.management.MemoryUsage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.vmware.vim.vmomi.core.common.LifecycleListener;
import com.vmware.vim.vmomi.server.util.MemoryMonitor;

/**
 * Logs a warning when a memory pool passes the monitor's threshold. It listens from its
 * construction until the server that it is a lifecycle listener of shuts down.
 */
public class MemoryLogger implements MemoryMonitor.Listener, LifecycleListener {
   private static final Log _logger = LogFactory.getLog(MemoryLogger.class);

   private final MemoryMonitor _monitor;

   public MemoryLogger(MemoryMonitor monitor) {
      _monitor = monitor;
      monitor.addListener(this);
   }

   @Override
   public void memoryUsageHigh(String poolName, MemoryUsage details) {
      _logger.warn("Memory usage of " + poolName + " is high: " + details);
   }

   @Override
   public void shutdown() {
      _monitor.removeListener(this);
   }

   @Override
   public void shutdownNow() {
      shutdown();
   }
}
