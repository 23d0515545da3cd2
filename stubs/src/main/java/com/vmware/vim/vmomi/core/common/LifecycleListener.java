// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.common;

/**
 * Told when its owner shuts down.
 */
public interface LifecycleListener {

   /**
    * Orderly shutdown: finish the work in progress, accept no new work.
    */
   void shutdown();

   /**
    * Immediate shutdown: drop the work in progress.
    */
   void shutdownNow();
}
