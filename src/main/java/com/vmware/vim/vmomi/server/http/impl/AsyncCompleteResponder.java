/*
 * Finishes a suspended Servlet 3.0 request once its Response is ready. The response's correlator
 * ID is used to remove the matching AsyncContext from the Correlator, the AsyncServlet30Template
 * stored on the request writes the response, and the context is then completed whenever one was
 * found. Errors while writing are logged and, if the template was already fetched, reported
 * through its asyncErrorResponse.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.core.util.LoggingUtil;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.http.Responder;
import com.vmware.vim.vmomi.server.impl.Correlator;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsyncCompleteResponder implements Responder {
   private static final Log _logger = LogFactory.getLog(AsyncCompleteResponder.class);

   /**
    * Continue the incomplete response for a given correlationId.
    *
    * @param response The response.
    * @param correlator The correlator.
    */
   @Override
   public void returnResponse(Response response, Correlator<?> correlator) {
      AsyncContext asyncCtx = null;
      AsyncServlet30Template template = null;
      HttpServletRequest servletRequest = null;
      HttpServletResponse servletResponse = null;
      String correlatorId = response.getCorrelator();

      try {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Continuing response: " + correlatorId);
         }

         // The Correlator is untyped here, so the value is cast; a value of another type throws
         // ClassCastException, which the catch only logs because neither context nor template is
         // set yet.
         asyncCtx = (AsyncContext) correlator.remove(correlatorId);

         // Without a context there is nothing to write to or complete, so this case is only
         // logged.
         if (asyncCtx == null) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Unable to find asyncContext for correlation ID "
                             + correlatorId);
            }
         } else {
            servletRequest = (HttpServletRequest) asyncCtx.getRequest();
            servletResponse = (HttpServletResponse) asyncCtx.getResponse();
            template = (AsyncServlet30Template) servletRequest.getAttribute(AsyncServlet30Template.ASYNC_SERVLET30_TEMPLATE);
            template.onCompleteRequest(servletRequest, servletResponse, response);
         }
      } catch (Exception ex) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Internal server error during asynchronous response completion", ex);
         }

         if (template != null) {
            template.asyncErrorResponse(servletResponse, ex);
         }
      } finally {
         if (asyncCtx != null) {
            try {
               if (_logger.isDebugEnabled()) {
                  _logger.debug("Completing async servlet request " + asyncCtx);
               }
               // Completion runs whether writing succeeded or failed, ending the async cycle so
               // the container can finish the response instead of waiting for the timeout.
               asyncCtx.complete();
            } catch (RuntimeException ex) {
               _logger.error("Unable to complete async servlet request "
                             + asyncCtx + " for correlation ID: " + correlatorId, ex);
               LoggingUtil.generateThreadDump();
            }
         }
      }
   }
}
