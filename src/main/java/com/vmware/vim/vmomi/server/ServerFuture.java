package com.vmware.vim.vmomi.server;

import com.vmware.vim.vmomi.core.Future;

/** The ServerFuture interface is the interface for future
 * callbacks invoked when processing an activation.
 * This is to notify the callback which activation
 * is the callback for.
 */
public interface ServerFuture<ResultType> extends Future<ResultType> {
   /** Get the activation for the future callback
    *
    * @return activation
    */
   public Activation getActivation();
}
