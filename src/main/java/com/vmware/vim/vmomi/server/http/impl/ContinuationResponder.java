/*
 * Hands a finished Response back to the Jetty continuation waiting for it. The continuation is
 * removed from the correlator by the response's correlation id, given the response as its object,
 * and resumed, so the servlet template's resumed branch can read it.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.http.Responder;
import com.vmware.vim.vmomi.server.impl.Correlator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mortbay.util.ajax.Continuation;

public class ContinuationResponder implements Responder {

   private final static Log _logger = LogFactory.getLog(ContinuationResponder.class);

   public ContinuationResponder() {
   }

   @Override
   public void returnResponse(Response response, Correlator<?> correlator) {

         try {
            String correlationId = response.getCorrelator();
            if (_logger.isDebugEnabled()) {
               _logger.debug("Continuing response: " + correlationId);
            }
            // remove rather than get makes each id resumable at most once; a duplicate or unknown
            // id is only logged. The cast is unchecked, so a non-Continuation entry throws
            // ClassCastException, which the catch below logs.
            Continuation c = (Continuation)correlator.remove(correlationId);
            if (c == null) {
               if (_logger.isErrorEnabled()) {
                  _logger.error("Unable to find continuation for correlation ID "
                        + correlationId);
            }
            } else {
               // Same lock the servlet template holds while suspending and while reading
               // getObject, so the object is set before the resumed request reads it.
               synchronized (c) {
                  c.setObject(response);
                  c.resume();
               }
            }
         } catch (RuntimeException ex) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Internal server error during response continuation", ex);
            }
         }

   }


}
