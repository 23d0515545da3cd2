/*
 * Tracks one of several response filters working on the same activation. All filters' futures
 * share one AtomicInteger; each setDone raises it, and the call that brings it to numFilters
 * passes the activation to the next step. The next step therefore runs once, after every filter is
 * done. Canceling, checked under the counter's lock, makes setDone stop without counting.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationResponseFilter;
import com.vmware.vim.vmomi.server.common.ProcessingStep;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterFutureImpl implements ActivationResponseFilter.Future {
   private static final Log _logger = LogFactory.getLog(FilterFutureImpl.class);

   private ProcessingStep<Activation> _nextStep;
   private Activation _activation;
   private int _numFilters;
   private AtomicInteger _filterCount;
   private boolean _isDone;
   /**
    * Volatile so that a cancel made on another thread is seen by completeIfAllDone.
    */
   private volatile boolean _isCanceled;

   public FilterFutureImpl(final Activation activation,
                           final int numFilters,
                           final AtomicInteger filterCount,
                           final ProcessingStep<Activation> nextStep) {
      _activation = activation;
      _numFilters = numFilters;
      _filterCount = filterCount;
      _nextStep = nextStep;
      _isDone = false;
   }

   /**
    * Example: with three filters sharing a counter at 0, the third setDone raises it to 3, and
    * only that call forwards the activation. A RuntimeException from the next step is logged and
    * not thrown back to the filter.
    */
   private void completeIfAllDone() {
      synchronized (_filterCount) {
         if (_isCanceled) {
            // The request activation is canceled while the filter future was
            // running. The filter future should be ignored.
            return;
         }
      }

      String id = _activation.getRequest().getCorrelator();
      int count = _filterCount.incrementAndGet();
      if (_logger.isInfoEnabled()) {
         _logger.info(String.format("Future %1$d/%2$d is set for for %3$s", count, _numFilters, id));
      }

      if (count == _numFilters) {
         try {
            _nextStep.process(_activation);
         } catch (RuntimeException e) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Failed to complete filtering", e);
            }
         }
      }
   }

   public void setDone() {
      // Each future may be set once; a second call throws IllegalArgumentException, so one filter
      // cannot count twice.
      if (_isDone) {
         throw new IllegalArgumentException("Future is already set");
      }

      _isDone = true;
      completeIfAllDone();
   }

   public Activation getActivation() {
      return _activation;
   }

   protected void cancel() {
      _isCanceled = true;
   }
}
