/*
 * Runs each incoming item asynchronously. process turns the item into a Runnable with buildTask,
 * wraps it so the ThreadConfigurator runs around it when one is set, and hands it to the
 * configured ExecutorService. When the executor refuses the task, the rejection is logged. If a
 * rejection handler is set, the rejection becomes a SystemError, is wrapped in an error activation
 * by buildErrorActivation and is passed to the handler; otherwise the RejectedExecutionException
 * reaches the caller. The executor must be set before process or shutdown is called. Subclasses
 * supply task building and error activation creation.
 */
package com.vmware.vim.vmomi.server.common.impl;

import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.core.common.LifecycleListener;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.RejectionHandler;
import com.vmware.vim.vmomi.server.common.ThreadConfigurator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A generic processing step implementation that uses an underlying Executor for
 * receiving the inType object, build a task based on it and submit it to the underlying
 * executor for execution.
 */
public abstract class BaseProcessingStep<InType, OutType>
   implements ChainedProcessingStep<InType, OutType>, LifecycleListener
{
   /**
    * Seconds. Shutdown may wait this long twice, so the default allows about six seconds before it
    * gives up.
    */
   private static int DEFAULT_SHUTDOWN_TIMEOUT = 3;

   private ProcessingStep<OutType> _nextStep;
   private ExecutorService _exe;
   private RejectionHandler _rejectionHandler;
   private long _timeOut = DEFAULT_SHUTDOWN_TIMEOUT;
   private ThreadConfigurator _threadConfigurator;

   private static final Log _logger =
      LogFactory.getLog(BaseProcessingStep.class);

   @Override
   public ProcessingStep<OutType> getNextStep()
   {
      return _nextStep;
   }

   public void setNextStep(ProcessingStep<OutType> nextStep)
   {
      _nextStep = nextStep;
   }

   public void setExecutor(ExecutorService exe)
   {
      _exe = exe;
   }

   public void setRejectionHandler(BaseRejectionHandler handler)
   {
      _rejectionHandler = handler;
   }

   public void setShutdownTimeout(long timeOut)
   {
      _timeOut = timeOut;
   }

   @Override
   public void process(InType item)
   {
      try
      {
         // Returns once the task is queued or rejected, not when it finishes; the task itself runs
         // on an executor thread.
         _exe.execute(wrap(buildTask(item)));
      }
      catch (RejectedExecutionException ex)
      {
         if (_logger.isErrorEnabled())
         {
            _logger.error(ex.getMessage(), ex);
         }

         handleRejectedExecution(ex, item);
      }
   }

   /**
    * Initiate shutdown sequence. If the task does not complete within the default shutdown
    * timeout the method will perform forceful shutdown.
    */
   public void shutdown()
   {
      _exe.shutdown();

      try
      {
         // Graceful phase: tasks already queued are still allowed to run.
         if (_exe.awaitTermination(_timeOut, TimeUnit.SECONDS))
         {
            return;
         }
         else
         {
            if (_logger.isWarnEnabled())
            {
               _logger.warn("Could not gracefully shutdown executor service at step " +
                            " " + this + ", forcing shutdown...");
            }

            // Goes through the overridable shutdownNow, which interrupts running tasks and drops
            // queued ones.
            shutdownNow();

            if (!_exe.awaitTermination(_timeOut, TimeUnit.SECONDS) && _logger.isWarnEnabled())
            {
               _logger.warn("Could not shutdown the executor service at step " + this);
            }
         }
      }
      catch (InterruptedException ie)
      {
         // If the waiting thread is interrupted, the executor is forced down at once and the
         // interrupt flag is restored so callers can still see it.
         _exe.shutdownNow();
         Thread.currentThread().interrupt();
      }
   }

   public void shutdownNow()
   {
      _exe.shutdownNow();
   }

   void handleRejectedExecution(RejectedExecutionException ex, InType item)
   {
      if (_rejectionHandler == null)
      {
         // With no handler, the same exception is rethrown after it was logged, so the caller of
         // process receives it.
         throw ex;
      }

      SystemError fault = buildSystemError(ex);

      _rejectionHandler.handleRejectedItem(buildErrorActivation(item, fault), item);
   }

   private SystemError buildSystemError(RejectedExecutionException ex)
   {
      SystemError fault = new SystemError();

      fault.setMessage("Executor rejected to handle task at step " + this);
      fault.setReason(ex.getMessage());
      // Keeps the rejection as the fault's cause; the correlation handlers read it back through
      // getCause and rethrow it.
      fault.initCause(ex);

      return fault;
   }

   public void setThreadConfigurator(ThreadConfigurator configurator)
   {
      _threadConfigurator = configurator;
   }

   private Runnable wrap(Runnable r)
   {
      if (_threadConfigurator == null)
      {
         return r;
      }

      return RunnableWrapper.wrap(r, _threadConfigurator);
   }

   public abstract Runnable buildTask(InType item);

   public abstract Activation buildErrorActivation(InType item, Exception fault);
}
