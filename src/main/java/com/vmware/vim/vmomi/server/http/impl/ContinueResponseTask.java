/*
 * Runnable that resumes the Jetty continuation matching a response's correlation id, first storing
 * the response in it. It does the same work as ContinuationResponder.returnResponse, but its
 * correlator is typed to Continuation, so no cast is needed.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.impl.Correlator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mortbay.util.ajax.Continuation;

/**
 * @deprecated After including the Responder Interface into the Functional Interface chain
 * Resumes the continuation correlated with the response, passing the response to it
 *
 */
@Deprecated
public class ContinueResponseTask implements Runnable {

   /**
    * Per-instance logger from getClass, so a subclass logs under its own name.
    */
   private final Log _logger = LogFactory.getLog(getClass());

   private Correlator<Continuation> _correlator;
   private Response _response;

   public ContinueResponseTask(Response response, Correlator<Continuation> correlator) {
      _correlator = correlator;
      _response = response;
   }

   @Override
   public void run() {
      try {
         String correlator = _response.getCorrelator();
         if (_logger.isDebugEnabled()) {
            _logger.debug("Continuing response: " + correlator);
         }
         // Removing the entry means a continuation is resumed at most once; a missing one, already
         // taken or never registered, is only logged.
         Continuation c = _correlator.remove(correlator);
         if (c == null) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Unable to find continuation for correlation ID "
                     + correlator);
         }
         } else {
            // setObject and resume happen under the continuation's lock, the one the servlet
            // template holds while suspending and reading the object.
            synchronized (c) {
               c.setObject(_response);
               c.resume();
            }
         }
      } catch (RuntimeException ex) {
         // Runtime failures are logged and swallowed so that none propagate out of run.
         if (_logger.isErrorEnabled()) {
            _logger.error("Internal server error during response continuation", ex);
         }
      }
   }
}
