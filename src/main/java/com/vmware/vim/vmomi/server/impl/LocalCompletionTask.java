/*
 * Delivers the outcome of one activation to the future stored under its response correlator: the
 * fault if one is set, otherwise the return value. The entry is removed from the correlator before
 * anything else, so this task completes a given future at most once. Runtime failures are logged
 * and never propagate out of run.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.DiagnosticContextProvider;
import com.vmware.vim.vmomi.server.util.DiagnosticContextUtils;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalCompletionTask
   implements Runnable, DiagnosticContextProvider {

   // Members -----------------------------------------------------------------

   private static final Log     _logger =
                                           LogFactory
                                              .getLog(LocalCompletionTask.class);
   private Correlator<Future>   _correlator;
   private Activation           _activation;

   // Constructors ------------------------------------------------------------

   public LocalCompletionTask(Activation activation,
                              Correlator<Future> correlator) {
      _activation = activation;
      _correlator = correlator;
   }

   // Runnable Implementation -------------------------------------------------

   @Override
   public void run() {
      try {
         // The key is the response correlator, which the local callers build from the same request
         // correlator they used when storing the future.
         Future future = _correlator.remove(_activation.getResponse().getCorrelator());
         if (_logger.isInfoEnabled()) {
            _logger.info(String.format("Completing local task %s",
                                       _activation.getResponse().getCorrelator()));
         }
         // A fault takes precedence; when one is set, the return value is ignored.
         if (_activation.getFault() != null) {
            if (_logger.isInfoEnabled()) {
               _logger.info("Task finished with a fault");
            }
            future.setException(_activation.getFault());
         } else {
            if (_logger.isInfoEnabled()) {
               _logger.info("Task finished with a value");
            }
            future.set(_activation.getReturnValue());
         }
      } catch (RuntimeException ex) {
         // Logged without a level check so the failure is always recorded. In this case the future
         // is not completed by this task.
         _logger.error("Internal server error during local conpletion",
                       ex);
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
