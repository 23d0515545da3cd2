/*
 * Pipeline step that turns a finished Activation into a CompletionContinuerTask. The step holds
 * the VMODL context, correlator and responder and hands the same instances to each task it builds.
 * When run, the task serializes the activation's return value or fault into a SOAP body, returns
 * the session, and passes the response and correlator to the responder.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.http.Responder;
import com.vmware.vim.vmomi.server.impl.Correlator;
import com.vmware.vim.vmomi.server.impl.DispatchErrorActivationImpl;

import java.util.concurrent.ExecutorService;

/**
 * Builds the completion continuation task
 */
public class CompletionContinuerStep extends BaseProcessingStep<Activation, Response> {
   /**
    * These three stay null until set through the constructor or setters; a task built while the
    * responder is null fails with a NullPointerException when it runs.
    */
   private VmodlContext _vmodlContext;
   private Correlator<?> _correlator;
   private Responder _responder;

   /**
    * For setter-based configuration: the executor, context, correlator and responder must all be
    * set before tasks are built.
    */
   public CompletionContinuerStep() {
   }

   public CompletionContinuerStep(ExecutorService exe, VmodlContext context, Correlator<?> correlator, Responder responder) {
      setExecutor(exe);
      setVmodlContext(context);
      setCorrelator(correlator);
      setResponder(responder);
   }

   public void setVmodlContext(VmodlContext context) {
      _vmodlContext = context;
   }

   public Correlator<?> getCorrelator() {
      return _correlator;
   }

   public void setCorrelator(Correlator<?> correlator) {
      _correlator = correlator;
   }

   public Responder getResponder() {
      return _responder;
   }

   public void setResponder(Responder responder) {
      _responder = responder;
   }

   @Override
   public Runnable buildTask(Activation activation) {
      // Fields are read at build time, so a later setter call affects only tasks built afterwards.
      return new CompletionContinuerTask(activation, _vmodlContext, _correlator, _responder);
   }

   @Override
   public Activation buildErrorActivation(Activation activation, Exception ex) {
      // The error activation keeps only the failed activation's correlation id and session,
      // wrapped around a new empty ResponseImpl, so the fault reply still carries the id of the
      // waiting request.
      return new DispatchErrorActivationImpl(ex, new ResponseImpl(activation.getResponse().getCorrelator()), activation.getSession());
   }

}
