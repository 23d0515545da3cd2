/*
 * Pipeline step that turns each Request into a CorrelationDispatcherTask, handing it the shared
 * correlator and dispatcher, the next step and an optional completion step. Configure it through
 * the four-argument constructor or the setters before tasks are built; the completion step can
 * only be set through its setter. Failures become a DispatchErrorActivationImpl carrying the
 * request's correlation id.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.Dispatcher;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.impl.Correlator;
import com.vmware.vim.vmomi.server.impl.DispatchErrorActivationImpl;

import java.util.concurrent.ExecutorService;

public class CorrelationDispatcherStep extends BaseProcessingStep<Request, Activation> {
   private Correlator<Object> _correlator;
   private Dispatcher _dispatcher;
   /**
    * Stays null unless setCompletionStep is called, and is passed as is to each task.
    */
   private ChainedProcessingStep<Activation, Activation> _completionStep;

   public CorrelationDispatcherStep() {
   }

   public CorrelationDispatcherStep(ProcessingStep<Activation> nextStep,
                                    ExecutorService exe,
                                    Correlator<Object> correlator,
                                    Dispatcher dispatcher) {
      setNextStep(nextStep);
      setExecutor(exe);
      setCorrelator(correlator);
      setDispatcher(dispatcher);
   }

   public void setCorrelator(Correlator<Object> _correlator) {
	   this._correlator = _correlator;
   }
   
   public void setDispatcher(Dispatcher dispatcher) {
      _dispatcher = dispatcher;
   }

   public void setCompletionStep(ChainedProcessingStep<Activation, Activation> completionStep) {
	   _completionStep = completionStep;
   }

   @Override
   public Runnable buildTask(Request request) {
      // The raw cast requires any configured next step to be a ChainedProcessingStep, otherwise
      // building the task throws ClassCastException; the raw type also skips generic checks.
      return new CorrelationDispatcherTask(_correlator, request, _dispatcher, (ChainedProcessingStep)getNextStep(), _completionStep);
   }

   @Override
   public Activation buildErrorActivation(Request request, Exception ex) {
      // Unlike CompletionContinuerStep, no session is passed: the error activation carries only
      // the exception and a new ResponseImpl with the request's correlation id.
      return new DispatchErrorActivationImpl(ex, new ResponseImpl(request.getCorrelator()));
   }
}
