// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.common.impl;

import com.vmware.vim.vmomi.core.common.LifecycleListener;
import com.vmware.vim.vmomi.core.common.LifecycleManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thread-safe {@link LifecycleManager}: calls each listener in the order added; a listener that
 * fails is logged and the others are still called.
 */
public class BasicLifecycleManager implements LifecycleManager {

   private static final Log _logger = LogFactory.getLog(BasicLifecycleManager.class);

   private volatile List<LifecycleListener> _listeners =
         new CopyOnWriteArrayList<LifecycleListener>();

   @Override
   public void addLifecycleListener(LifecycleListener lifecycleListener) {
      _listeners.add(lifecycleListener);
   }

   @Override
   public void setLifecycleListeners(List<LifecycleListener> lifecycleListeners) {
      _listeners = new CopyOnWriteArrayList<LifecycleListener>(lifecycleListeners);
   }

   @Override
   public void shutdown() {
      for (LifecycleListener listener : _listeners) {
         try {
            listener.shutdown();
         } catch (RuntimeException e) {
            _logger.error("Lifecycle listener " + listener + " failed to shut down", e);
         }
      }
   }

   @Override
   public void shutdownNow() {
      for (LifecycleListener listener : _listeners) {
         try {
            listener.shutdownNow();
         } catch (RuntimeException e) {
            _logger.error("Lifecycle listener " + listener + " failed to shut down now", e);
         }
      }
   }
}
