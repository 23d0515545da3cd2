/*
 * Handles a rejection synchronously on the thread that saw it. A completion task built from the
 * error activation is run, then the continuer step builds a task from the activation's response
 * and runs it directly. Both steps must be set before a rejection arrives.
 */
package com.vmware.vim.vmomi.server.common.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.impl.CompletionStep;
import com.vmware.vim.vmomi.server.impl.CompletionTask;

/**
 * This class is deprecated. Please refer to {@link CompletionRejectedHandler}
 */
@Deprecated
public class CompletingRejectionHandler extends BaseRejectionHandler
{
   CompletionStep _completionStep;
   BaseProcessingStep<Response, ?> _continuerStep;

   public void setCompletionStep(CompletionStep completionStep)
   {
      _completionStep = completionStep;
   }

   public void setContinuerStep(BaseProcessingStep<Response, ?> continuerStep)
   {
      _continuerStep = continuerStep;
   }

   @Override
   protected void completeErrorActivation(Activation errorActivation)
   {
      CompletionTask completionTask = (CompletionTask) _completionStep.buildTask(errorActivation);

      // Turns off the task's own hand-off to a next step, because continueResponse moves the
      // response onward itself.
      completionTask.setInvokeNextStep(false);

      completionTask.run();
   }

   @Override
   protected void continueResponse(Activation errorActivation, Object rejectedItem)
   {
      _continuerStep.buildTask(errorActivation.getResponse()).run();
   }
}
