package com.vmware.vim.vmomi.server.common;

/**
 * The interface declares methods that get executed before and after Activation.process() execution.
 * It allows overriding default TaskManager's behavior for setting and reseting MDC context
 * on a worker thread. The method needs to be implemented in a thread safe manner.
 */

public interface ThreadConfigurator
{
   /**
    * Gets invoked before Activation.process() method.
    */
   void before(Runnable task);

   /**
    * Gets invoked after Activation.process() method.
    */
   void after(Runnable task);
}
