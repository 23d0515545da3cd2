/*
 * Wraps a task so that a ThreadConfigurator runs before and after it on the same worker thread.
 * Exceptions from before or after are logged as warnings and dropped, so they never stop the task.
 * after runs in a finally block, so it still runs when the task throws, and the task's own
 * exception then propagates. Only Exception is caught, so an Error from the configurator still
 * escapes.
 */
package com.vmware.vim.vmomi.server.common.impl;

import com.vmware.vim.vmomi.server.common.ThreadConfigurator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class RunnableWrapper
{
   private static final Log _logger
      = LogFactory.getLog(RunnableWrapper.class);

   public static Runnable wrap(final Runnable runnable, final ThreadConfigurator processor)
   {
      return new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               processor.before(runnable);
            }
            catch (Exception e)
            {
               if (_logger.isWarnEnabled())
               {
                  _logger.warn("Exception thrown on RunnableProcessor.before()", e);
               }
            }

            try
            {
               runnable.run();
            }
            finally
            {
               try
               {
                  processor.after(runnable);
               }
               catch (Exception e)
               {
                  if (_logger.isWarnEnabled())
                  {
                     _logger.warn("Exception thrown on RunnableProcessor.after()", e);
                  }
               }
            }
         }
      };
   }
}
