/*
 * Runnable that completes one suspended Servlet 3.0 request with a given Response: it removes the
 * AsyncContext for the response's correlator ID, has the request's AsyncServlet30Template write
 * the response, and completes the context. The steps match AsyncCompleteResponder, except that the
 * Correlator is typed and a RuntimeException from complete() is rethrown after logging and a
 * thread dump, so it reaches whatever runs the task.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.core.util.LoggingUtil;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.impl.Correlator;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class AsyncCompleteTask implements Runnable {
   /**
    * getClass() names the logger after the runtime class, so a subclass logs under its own name.
    */
   private final Log _logger = LogFactory.getLog(getClass());
   private Correlator<AsyncContext> _correlator;
   private Response _response;

   /**
    * Only stores its inputs; the lookup happens in run, so the correlator must hold the context by
    * then or the response is only logged.
    */
   public AsyncCompleteTask(Response response,
                            Correlator<AsyncContext> correlator) {
      _correlator = correlator;
      _response = response;
   }

   @Override
   public void run() {
      AsyncContext asyncCtx = null;
      AsyncServlet30Template template = null;
      HttpServletRequest servletRequest = null;
      HttpServletResponse servletResponse = null;
      String correlatorId = _response.getCorrelator();

      try {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Continuing response: " + correlatorId);
         }

         asyncCtx = _correlator.remove(correlatorId);

         if (asyncCtx == null) {
            if (_logger.isErrorEnabled()) {
               _logger.error("Unable to find asyncContext for correlation ID "
                             + correlatorId);
            }
         } else {
            servletRequest = (HttpServletRequest) asyncCtx.getRequest();
            servletResponse = (HttpServletResponse) asyncCtx.getResponse();
            // If the template attribute is missing, the next call throws NullPointerException; the
            // catch logs it, writes no error body since template is still null, and the finally
            // still completes the context.
            template = (AsyncServlet30Template) servletRequest
                  .getAttribute(AsyncServlet30Template.ASYNC_SERVLET30_TEMPLATE);
            template.onCompleteRequest(servletRequest, servletResponse,
                                       _response);
         }
      } catch (Exception e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Internal server error during asynchronous response completion",
                          e);
         }

         if (template != null) {
            template.asyncErrorResponse(servletResponse, e);
         }
      } finally {
         if (asyncCtx != null) {
            try {
               if (_logger.isDebugEnabled()) {
                  _logger.debug("Completing async servlet request " + asyncCtx);
               }
               asyncCtx.complete();
            } catch (RuntimeException ex) {
               _logger.error("Unable to complete async servlet request "
                             + asyncCtx + " for correlation ID: " + correlatorId,
                             ex);
               LoggingUtil.generateThreadDump();
               throw ex;
            }
         }
      }
   }
}
