/*
 * Processing step that finishes locally invoked activations. Each activation becomes a
 * LocalCompletionTask, which hands the result or fault to the caller's future held in the
 * correlator. The correlator and the executor must both be set, through the constructor or the
 * setters, before tasks are built.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;

import java.util.concurrent.ExecutorService;

public class LocalCompletionStep extends BaseProcessingStep<Activation, Activation> {

   // Members -----------------------------------------------------------------

   private Correlator<Future>            _correlator;

   // Constructors ------------------------------------------------------------

   public LocalCompletionStep() {
   }

   public LocalCompletionStep(ExecutorService exe,
                              Correlator<Future> correlator) {
      setCorrelator(correlator);
      setExecutor(exe);
   }

   // Properties --------------------------------------------------------------

   public void setCorrelator(Correlator<Future> correlator) {
      _correlator = correlator;
   }

   // BaseProcessingStep Implementation ---------------------------------------

   @Override
   public Runnable buildTask(Activation activation) {
      // Every task receives the same correlator instance, so all completions draw from one store
      // of pending futures.
      return new LocalCompletionTask(activation, _correlator);
   }

   @Override
   public Activation buildErrorActivation(Activation activation,
                                          Exception ex) {
      // The error activation gets a new response carrying the failed request's correlator. A
      // completion task run on it therefore still finds and completes the caller's future.
      return new DispatchErrorActivationImpl(ex, new ResponseImpl(activation
                                                                     .getRequest()
                                                                     .getCorrelator()),
                                             activation.getSession());
   }
}
