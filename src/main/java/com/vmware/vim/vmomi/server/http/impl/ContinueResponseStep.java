package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.impl.Correlator;
import com.vmware.vim.vmomi.server.impl.DispatchErrorActivationImpl;

import java.util.concurrent.ExecutorService;

import org.mortbay.util.ajax.Continuation;

/**
 * @deprecated After including the Responder Interface into the Functional Interface chain
 *             Build a ContinueResponseTask based on the response's correlation ID
 */
@Deprecated
public class ContinueResponseStep extends BaseProcessingStep<Response, Response>
{
   Correlator<Continuation> _correlator;

   public ContinueResponseStep() {
   }

   public ContinueResponseStep(ExecutorService exe, Correlator<Continuation> correlator) {
      setExecutor(exe);
      setCorrelator(correlator);
   }

   public void setCorrelator(Correlator<Continuation> correlator) {
      _correlator = correlator;
   }

   @Override
   public Runnable buildTask(Response response) {
      return new ContinueResponseTask(response, _correlator);
   }

   @Override
   public Activation buildErrorActivation(Response response, Exception ex) {
      // This step should never actually have errors
      return new DispatchErrorActivationImpl(ex, new ResponseImpl(response.getCorrelator()));
   }
}
