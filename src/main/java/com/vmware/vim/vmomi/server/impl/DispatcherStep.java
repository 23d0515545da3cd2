/*
 * Processing step that turns each incoming request into a DispatcherTask carrying the dispatcher,
 * the next step and the completion step. The three-argument constructor does not set the
 * completion step, so setCompletionStep must be called before tasks are built or they carry null.
 * When the step itself fails, buildErrorActivation wraps the exception with a fresh response for
 * the request's correlator and no session or version, so the placeholder session and version0
 * apply.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.Dispatcher;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;

import java.util.concurrent.ExecutorService;

/**
 * Builds a DispatcherTask for each request.
 */

@Deprecated
public class DispatcherStep extends BaseProcessingStep<Request, Activation> {
   Dispatcher _dispatcher;
   ChainedProcessingStep<Activation, Activation> _completionStep;
   
   public DispatcherStep() {
      super();
   }
   
   public DispatcherStep(final ChainedProcessingStep<Activation, Activation> nextStep, 
                         final ExecutorService exe, 
                         final Dispatcher dispatcher) {
      setNextStep(nextStep);
      setExecutor(exe);
      setDispatcher(dispatcher);
   }
   
   public void setDispatcher(final Dispatcher dispatcher) {
      _dispatcher = dispatcher;
   }
   
   public void setCompletionStep(final ChainedProcessingStep<Activation, Activation> completionStep) {
      _completionStep = completionStep;
   }
   
   @Override
   public Runnable buildTask(Request request) {
      // The completion step is whatever was last set at the time the task is built.
      return new DispatcherTask(_dispatcher, 
                                 request, 
                                 (ChainedProcessingStep) getNextStep(), 
                                 _completionStep);
   }
   @Override
   public Activation buildErrorActivation(Request request, Exception ex) {
      return new DispatchErrorActivationImpl(ex, new ResponseImpl(request.getCorrelator()));
   }
}
