package com.vmware.vim.vmomi.server.common;

import com.vmware.vim.vmomi.server.Activation;

public interface RejectionHandler
{
   /**
    * @param activation is the error activation used to complete a request
    * @param rejectedItem is the same object supplied with activate()
    */
   public void handleRejectedItem(Activation activation, Object rejectedItem);
}
