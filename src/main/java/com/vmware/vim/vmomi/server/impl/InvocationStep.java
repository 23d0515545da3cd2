package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;

import java.util.concurrent.ExecutorService;

public class InvocationStep extends BaseProcessingStep<Activation, Activation> {

   // Constructors ------------------------------------------------------------

   public InvocationStep() {
      super();
   }

   public InvocationStep(ExecutorService executor) {
      setExecutor(executor);
   }
   
   // BaseProcessingStep Implementation ---------------------------------------

   @Override
   public Runnable buildTask(Activation activation) {
      return new InvocationTask(activation);
   }

   @Override
   public Activation buildErrorActivation(Activation activation,
                                          Exception ex) {
      return new DispatchErrorActivationImpl(ex, new ResponseImpl(activation
                                                                     .getRequest()
                                                                     .getCorrelator()),
                                             activation.getSession());
   }
}
