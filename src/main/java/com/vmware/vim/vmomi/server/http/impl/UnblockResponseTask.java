/*
 * Completes the future a request thread waits on by removing the entry stored under the response's
 * correlator id and setting the response on it. Because the entry is removed before being set,
 * each id is completed through one removed entry. Runtime failures are logged and swallowed
 * instead of propagating to the thread running the task.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.impl.Correlator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Unblocks dispatcher threads when response is ready or dispatching failed.
 */
@Deprecated
public class UnblockResponseTask implements Runnable {
   private final Log            _logger = LogFactory.getLog(getClass());
   private Correlator<Future<Response>> _correlator;
   private Response             _response;

   public UnblockResponseTask(Response response,
                              Correlator<Future<Response>> correlator) {
      this._correlator = correlator;
      this._response = response;
   }

   @Override
   public void run() {
      try {
         String correlator = this._response.getCorrelator();
         if (_logger.isDebugEnabled()) {
            _logger.debug("Received response: " + correlator);
         }
         // notify the in-bound channel
         Future<Response> responseFuture = this._correlator.remove(correlator);
         // If remove returned null, this throws NullPointerException, which the catch below logs.
         responseFuture.set(this._response);
      } catch (RuntimeException ex) {
         _logger.error("Internal server error while unblocking response", ex);
         // suppress the error
      }
   }
}
