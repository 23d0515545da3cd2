/*
 * Processing step that turns each activation into a FilterStartTask, which starts the adapter
 * server's activation response filters. The step keeps the next step and executor through the base
 * class setters and takes the adapter server through its own setter. For error handling, it builds
 * a replacement activation from the failed one.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;

import java.util.concurrent.ExecutorService;

public class FilterStartStep extends BaseProcessingStep<Activation, Activation> {

   /**
    * Source of the response filter list. It must be set before buildTask is called, because
    * buildTask dereferences it without a check.
    */
   private AdapterServer     _adapterServer;

   // Constructors ------------------------------------------------------------

   public FilterStartStep() {
      super();
   }

   public FilterStartStep(ProcessingStep<Activation> nextStep,
                          ExecutorService exe,
                          AdapterServer adapterServer) {
      setNextStep(nextStep);
      setExecutor(exe);
      setAdapterServer(adapterServer);
   }

   // Properties --------------------------------------------------------------

   public void setAdapterServer(AdapterServer adapterServer) {
      _adapterServer = adapterServer;
   }

   // BaseProcessingStep Implementation ---------------------------------------

   @Override
   public Runnable buildTask(Activation activation) {
      // The filter list is fetched from the adapter server every time a task is built, so each
      // activation uses the list current at that moment.
      return new FilterStartTask(activation,
                                 _adapterServer.getActivationResponseFilters(),
                                 getNextStep());

   }

   @Override
   public Activation buildErrorActivation(Activation activation,
                                          Exception ex) {
      // The error activation keeps only the correlator and session of the failed activation. This
      // lets a completion step still match it to the waiting caller, and the exception is attached
      // as the error.
      return new DispatchErrorActivationImpl(ex, new ResponseImpl(activation
                                                                     .getRequest()
                                                                     .getCorrelator()),
                                             activation.getSession());
   }
}
