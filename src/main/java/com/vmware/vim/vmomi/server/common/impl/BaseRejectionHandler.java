/*
 * Fixes the order for a rejected item: the error activation is completed first, then the response
 * is carried onward, with both steps left to subclasses.
 */
package com.vmware.vim.vmomi.server.common.impl;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.RejectionHandler;

public abstract class BaseRejectionHandler implements RejectionHandler
{
   @Override
   public void handleRejectedItem(Activation errorActivation, Object rejectedItem)
   {
      completeErrorActivation(errorActivation);

      continueResponse(errorActivation, rejectedItem);
   }

   protected abstract void completeErrorActivation(Activation errorActivation);

   protected abstract void continueResponse(Activation errorActivation, Object rejectedItem);
}
