// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.common;

import java.util.List;

/**
 * Holds lifecycle listeners and passes its shutdown on to them.
 */
public interface LifecycleManager {

   void addLifecycleListener(LifecycleListener lifecycleListener);

   /**
    * Replaces all listeners with the given ones.
    */
   void setLifecycleListeners(List<LifecycleListener> lifecycleListeners);

   void shutdown();

   void shutdownNow();
}
