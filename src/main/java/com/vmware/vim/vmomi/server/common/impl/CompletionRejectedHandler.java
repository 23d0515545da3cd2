/*
 * Completes the error activation through a task built by the completion continuer step. It then
 * returns the activation's response to that step's responder together with the step's correlator,
 * all on the calling thread. The completion step must be set before a rejection arrives.
 */
package com.vmware.vim.vmomi.server.common.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.http.impl.CompletionContinuerStep;
import com.vmware.vim.vmomi.server.http.impl.CompletionContinuerTask;

public class CompletionRejectedHandler extends BaseRejectionHandler
{
   private CompletionContinuerStep _completionStep;

   public void setCompletionStep(CompletionContinuerStep completionStep)
   {
      _completionStep = completionStep;
   }

   @Override
   protected void completeErrorActivation(Activation errorActivation)
   {
      CompletionContinuerTask completionTask =
         (CompletionContinuerTask) _completionStep.buildTask(errorActivation);

      completionTask.complete();
   }

   @Override
   protected void continueResponse(Activation errorActivation, Object rejectedItem)
   {
      _completionStep.getResponder().returnResponse(errorActivation.getResponse(), _completionStep.getCorrelator());
   }
}
