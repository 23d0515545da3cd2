// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.tracing;

import java.util.Map;

/**
 * Distributed tracing.
 */
public interface Tracer {

   /**
    * A unit of traced work that can be carried to other threads.
    */
   interface Span {

      /**
       * Runs the task with this span as the current one.
       */
      void runWithinSpanContext(Runnable task);

      /**
       * Records that the work moved to another thread.
       */
      void addThreadSwitchEvent();

      /**
       * Records that the work moved to another thread, with attributes.
       */
      void addThreadSwitchEvent(Map<String, String> attributes);
   }
}
