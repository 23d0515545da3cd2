/*
 * Serves as the completion future handed to a service method. When the method reports a result or
 * a fault, it records it on the activation, marks itself done and passes the activation to the
 * next processing step. Between them, set and setException may succeed only once; any later call
 * throws IllegalStateException. Blocking get is not supported and throws
 * UnsupportedOperationException, and cancel always returns false. Trace logging formats the full
 * return value, while debug logging records only the outcome.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ServerFuture;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.util.DataObjectLoggerUtil;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ActivationQueueCompletion implements ServerFuture  {

   private static final Log _logger = LogFactory.getLog(ActivationQueueCompletion.class);

   private Activation _activation;
   private ProcessingStep<Activation> _nextStep;
   /**
    * Becomes true once set or setException has stored an outcome, and is read and written under
    * this instance's lock.
    */
   private boolean _done;

   ActivationQueueCompletion(Activation activation,
                             ProcessingStep<Activation> nextStep) {
      _activation = activation;
      _nextStep = nextStep;
      _done = false;
   }

   @Override
   public synchronized void set(Object ret) {
      // Checked first, so a repeated completion neither overwrites the stored result nor runs the
      // next step a second time.
      assertNotCompleted();

      if (_logger.isTraceEnabled()) {
         Method m = _activation.getMethod().getMethod();
         StringBuilder buffer = new StringBuilder();
         DataObjectLoggerUtil.formatField(buffer, _activation.getMethod().getResult(), ret);
         _logger.trace(String.format("(%4$s) Setting result for %1$s.%2$s [MORef %5$s] with return value:\n%3$s",
                                     m.getDeclaringClass().getName(),
                                     m.getName(),
                                     buffer,
                                     _activation.getRequest().getCorrelator(),
                                     _activation.getTarget()._getRef().getValue()));
      } else if (_logger.isDebugEnabled()) {
         Method m = _activation.getMethod().getMethod();
         _logger.debug(String.format("Result for %1$s.%2$s is success", m.getDeclaringClass().getName(), m.getName()));
      }

      // The value is stored before the next step runs, so that step finds the result on the
      // activation.
      _activation.setReturnValue(ret);
      _done = true;
      // The next step runs on the calling thread while this object's lock is still held.
      _nextStep.process(_activation);
   }

	/**
	 * For methods without a result value; it stores null through set(Object).
	 */
	public synchronized void set()  {
		set(null);
	}

   @Override
   public synchronized void setException(Exception fault) {
      assertNotCompleted();

      if (_logger.isTraceEnabled()) {
         Method m = _activation.getMethod().getMethod();
         _logger.trace(String.format("(%4$s) Setting result for %1$s.%2$s [MORef %5$s] with fault %3$s",
                                     m.getDeclaringClass().getName(),
                                     m.getName(),
                                     fault,
                                     _activation.getRequest().getCorrelator(),
                                     _activation.getTarget()._getRef().getValue()));
      } else if (_logger.isDebugEnabled()) {
         Method m = _activation.getMethod().getMethod();
         _logger.debug(String.format("Result for %1$s.%2$s is %3$s", m.getDeclaringClass().getName(), m.getName(), fault.getClass().getName()));
      }

      // The fault is stored on the activation, where the reply side checks getFault to choose
      // between a fault reply and a normal one.
      _activation.setFault(fault);
      _done = true;
      _nextStep.process(_activation);
   }

	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
   public Object get() {
		throw new UnsupportedOperationException();
	}

	public Object get(long timeout, TimeUnit unit) {
		throw new UnsupportedOperationException();
	}

	public boolean isCancelled() {
		return false;
	}

	public synchronized boolean isDone() {
		return _done;
	}

   /**
    * Shared guard for both completion paths.
    */
   private void assertNotCompleted() {
      if (_done) {
         throw new IllegalStateException("Future result already set!");
      }
   }

   @Override
   public Activation getActivation() {
	   return _activation;
   }
}
