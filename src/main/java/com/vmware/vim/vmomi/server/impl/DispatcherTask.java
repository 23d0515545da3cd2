/*
 * Runnable that makes a single dispatch call with the request and steps captured at construction;
 * all dispatching and error handling happen inside the Dispatcher. Each instance serves one
 * request, and run has no guard, so running it twice dispatches the request twice.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.Dispatcher;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Calls the dispatcher with a request and its processing steps.
 */

@Deprecated
public class DispatcherTask implements Runnable {
   private final Log _logger = LogFactory.getLog(getClass());
   
   private Dispatcher _dispatcher;
   private Request _request;
   private ChainedProcessingStep<Activation, Activation> _nextStep;
   private ChainedProcessingStep<Activation, Activation> _completionStep;
   
   public DispatcherTask(final Dispatcher dispatcher, 
                         final Request request, 
                         final ChainedProcessingStep<Activation, Activation> nextStep,
                         final ChainedProcessingStep<Activation, Activation> completionStep) {
      _dispatcher = dispatcher;
      _request = request;
      _nextStep = nextStep;
      _completionStep = completionStep;
   }


   public void run() {
      // Exceptions escaping dispatch are not caught here and reach whoever runs the task.
      _dispatcher.dispatch(_request, _nextStep, _completionStep);
   }

}
