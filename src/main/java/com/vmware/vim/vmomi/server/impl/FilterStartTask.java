/*
 * Starts every activation response filter for one activation, in list order on the calling thread.
 * Each filter gets its own FilterFutureImpl, and every future shares one counter, the total filter
 * count and the next step. On success this task never forwards the activation itself. Only when
 * starting a filter throws does it cancel the futures created so far, set an internal fault on the
 * activation and send it straight to the next step.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationResponseFilter;
import com.vmware.vim.vmomi.server.common.DiagnosticContextProvider;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.exception.ExceptionUtil;
import com.vmware.vim.vmomi.server.util.DiagnosticContextUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterStartTask
   implements Runnable, DiagnosticContextProvider {

   // Members -----------------------------------------------------------------

   private static final Log               _logger =
                                                  LogFactory.getLog(FilterStartTask.class);
   private Activation                     _activation;
   private List<ActivationResponseFilter> _filters;
   private ProcessingStep<Activation>     _nextStep;

   // Constructors ------------------------------------------------------------

   public FilterStartTask(Activation activation,
                          List<ActivationResponseFilter> filters,
                          ProcessingStep<Activation> nextStep) {
      _activation = activation;
      _filters = filters;
      _nextStep = nextStep;
   }

   // Runnable Implementation -------------------------------------------------

   @Override
   public void run() {
      if (_logger.isInfoEnabled()) {
         _logger.info(String.format("Starting activation response filtering for %1$s",
                                    _activation.getRequest().getCorrelator()));
      }
      List<FilterFutureImpl> filterFutures = new LinkedList<FilterFutureImpl>();
      // The counter is handed to every future, and its monitor is held across the whole start loop
      // and the failure path. Any code that synchronizes on it therefore waits until every filter
      // has been started or the request has been failed.
      AtomicInteger counter = new AtomicInteger();
      synchronized (counter) {
         try {
            for (ActivationResponseFilter filter : _filters) {
               // Each future gets the total filter count, not its own index. With an empty filter
               // list no future is created, and run returns without calling the next step.
               FilterFutureImpl f =
                                  new FilterFutureImpl(_activation,
                                                       _filters.size(),
                                                       counter, _nextStep);
               // The future is recorded before its filter runs, so a filter that throws has its
               // own future cancelled too. With three filters and the second throwing, two futures
               // exist, the log reads 2 of 3, and both futures are cancelled.
               filterFutures.add(f);
               filter.filter(_activation, f);
            }
         } catch (RuntimeException e) {
            if (_logger.isErrorEnabled()) {
               _logger.error(String.format("Failed to start activation response filtering %1$d of %2$d, faling request",
                                           filterFutures.size(),
                                           _filters.size()),
                             e);
            }
            for (FilterFutureImpl f : filterFutures) {
               f.cancel();
            }
            // The fault is set before the activation goes on, so the next step receives a faulted
            // activation rather than one waiting on filters.
            _activation.setFault(ExceptionUtil
                                    .buildFaultForInternalException(e));
            _nextStep.process(_activation);
         }
      }
   }

   // DiagnosticContextProvider Implementation --------------------------------

   @Override
   public Map<String, Object> getDiagnosticContext() {
      return DiagnosticContextUtils.getDiagnosticContext(_activation
                                                            .getRequest()
                                                            .getRequestContext());
   }
}
