/*
 * Responder that completes a waiting request on the calling thread, with the same steps as
 * UnblockResponseTask: remove the future stored under the response's correlator id and set the
 * response on it. The correlator's wildcard type is cast to Future<Response>, so it must hold such
 * futures, and runtime errors are logged, not rethrown.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.http.Responder;
import com.vmware.vim.vmomi.server.impl.Correlator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Unblocks request corresponding to a response and gives it control to finish
 */
public class UnblockingResponder implements Responder {
   private static final Log _logger = LogFactory.getLog(UnblockingResponder.class);

   @Override
   public void returnResponse(Response response,
                              Correlator<?> correlator) {
      try {
         String correlatorId = response.getCorrelator();
         if (_logger.isDebugEnabled()) {
            _logger.debug("Received response: " + correlatorId);
         }
         // notify the in-bound channel
         @SuppressWarnings("unchecked")
         Future<Response> responseFuture = (Future<Response>) correlator.remove(correlatorId);
         responseFuture.set(response);
      } catch (RuntimeException ex) {
         _logger.error("Internal server error while unblocking response", ex);
         // suppress the error
      }
   }
}
