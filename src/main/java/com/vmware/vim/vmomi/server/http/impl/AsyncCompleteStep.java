/*
 * Processing step, configured with an executor and a Correlator of AsyncContexts, whose tasks are
 * AsyncCompleteTasks that finish the suspended request matching each Response.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.impl.Correlator;
import com.vmware.vim.vmomi.server.impl.DispatchErrorActivationImpl;

import java.util.concurrent.ExecutorService;

import javax.servlet.AsyncContext;

@Deprecated
public class AsyncCompleteStep extends BaseProcessingStep<Response, Response> {
   private Correlator<AsyncContext> _correlator;

   /**
    * Leaves the correlator null; buildTask passes whatever correlator is set at that moment, so
    * setCorrelator has to come first.
    */
   public AsyncCompleteStep() { }

   public AsyncCompleteStep(ExecutorService executor,
                            Correlator<AsyncContext> correlator) {
      setExecutor(executor);
      setCorrelator(correlator);
   }

   public void setCorrelator(Correlator<AsyncContext> correlator) {
      _correlator = correlator;
   }

   @Override
   public Runnable buildTask(Response response) {
      return new AsyncCompleteTask(response, _correlator);
   }

   @Override
   public Activation buildErrorActivation(Response response, Exception ex) {
      // The error activation gets a fresh ResponseImpl that carries only the original correlator
      // ID, keeping the error tied to its request.
      return new DispatchErrorActivationImpl(ex, new ResponseImpl(response
                                                                  .getCorrelator()));
   }
}
