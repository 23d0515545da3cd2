package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.BaseProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;

import java.util.concurrent.ExecutorService;

/**
 * The Completion step operates in an executor service for executing activations.
 * The Completion task handles service method return values and faults, and
 * is responsible for marshalling the activation objects. The completion step
 * uses a VMODL context to resolve the version and types for marshalling.
 */
@Deprecated
public class CompletionStep extends BaseProcessingStep<Activation, Response>
{
   AdapterServer    _adapterServer;
   VmodlContext     _vmodlContext;

   public CompletionStep()
   {
   }

   public CompletionStep(ProcessingStep<Response> nextStep, ExecutorService exe,
                         AdapterServer adapterServer, VmodlContext context)
   {
      setNextStep(nextStep);
      setExecutor(exe);
      setAdapterServer(adapterServer);
      setVmodlContext(context);
   }

   public void setAdapterServer(AdapterServer adapterServer)
   {
      _adapterServer = adapterServer;
   }

   public void setVmodlContext(VmodlContext context)
   {
      _vmodlContext = context;
   }

   @Override
   public Runnable buildTask(Activation activation)
   {
      return new CompletionTask(activation, _vmodlContext, getNextStep());
   }

   @Override
   public Activation buildErrorActivation(Activation activation, Exception ex)
   {
      return new DispatchErrorActivationImpl(ex, new ResponseImpl(activation.getResponse().getCorrelator()),
                                             activation.getSession());
   }
}
