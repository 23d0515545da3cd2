/*
 * After completion, stores the error response on the rejected request and rethrows the original
 * rejection out of process. The item must be an http RequestImpl, and the fault's cause must be
 * the RejectedExecutionException.
 */
package com.vmware.vim.vmomi.server.common.impl;

import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.server.Activation;

import java.util.concurrent.RejectedExecutionException;

public class CorrelationRejectedHandler extends CompletionRejectedHandler
{
   @Override
   protected void continueResponse(Activation errorActivation, Object rejectedItem)
   {
      ((com.vmware.vim.vmomi.server.http.impl.RequestImpl) rejectedItem).setObject(errorActivation.getResponse());

      SystemError fault = (SystemError) errorActivation.getFault();

      throw (RejectedExecutionException) fault.getCause();
   }
}
