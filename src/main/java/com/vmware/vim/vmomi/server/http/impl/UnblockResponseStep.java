/*
 * Processing step that turns each Response into an UnblockResponseTask, which completes the future
 * waiting under that response's correlator id. buildErrorActivation wraps the exception in a
 * dispatch-error activation carrying a new response with the same correlator id. With the
 * no-argument constructor, the executor and correlator must be supplied through setters before
 * use.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.impl.Correlator;
import com.vmware.vim.vmomi.server.impl.DispatchErrorActivationImpl;

import java.util.concurrent.ExecutorService;

/**
 * Unblocks dispatcher threads when response is ready or dispatching failed.
 */
@Deprecated
public class UnblockResponseStep extends BaseProcessingStep<Response, Response> {

   /**
    * Map from correlator id to waiting future; every task built by this step receives this same
    * instance.
    */
   Correlator<Future<Response>> _correlator;

   public UnblockResponseStep() {
      super();
   }

   public UnblockResponseStep(ExecutorService exe, Correlator<Future<Response>> correlator) {
      setExecutor(exe);
      setCorrelator(correlator);
   }

   public void setCorrelator(Correlator<Future<Response>> correlator) {
      this._correlator = correlator;
   }

   @Override
   public Runnable buildTask(Response response) {
      return new UnblockResponseTask(response, this._correlator);
   }

   @Override
   public Activation buildErrorActivation(Response response, Exception ex) {
      return new DispatchErrorActivationImpl(ex, new ResponseImpl(response.getCorrelator()));
   }
}
