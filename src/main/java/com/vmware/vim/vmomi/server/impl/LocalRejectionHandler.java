/*
 * Rejection handler for the local path. It completes an error activation by running a
 * LocalCompletionTask directly on the calling thread instead of going through an executor. The
 * completion step must be set before any rejection reaches this handler.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.impl.BaseRejectionHandler;

public class LocalRejectionHandler extends BaseRejectionHandler {

   // Members -----------------------------------------------------------------

   LocalCompletionStep _localCompletionStep;

   // Accessors ---------------------------------------------------------------

   public void setLocalCompletionStep(LocalCompletionStep localCompletionStep) {
      _localCompletionStep = localCompletionStep;
   }

   // BaseRejectionHandler Implementation -------------------------------------

   @Override
   protected void completeErrorActivation(Activation errorActivation) {
      // buildTask only creates the task; calling run here completes the caller's future
      // synchronously and bypasses the step's executor.
      _localCompletionStep.buildTask(errorActivation).run();
   }

   /**
    * Nothing further is done with the rejected item; the caller is answered only through
    * completeErrorActivation.
    */
   @Override
   protected void continueResponse(Activation errorActivation,
                                   Object rejectedItem) {
      // NOP
   }
}
