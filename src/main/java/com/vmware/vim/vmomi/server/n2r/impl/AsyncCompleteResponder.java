/*
 * Delivers an N2R response through a Servlet 3.0 async context. While async processing is still
 * active, it fetches the template stored as a request attribute and lets that template write the
 * response. In every case it completes the async context afterwards. Exceptions are logged and,
 * when the template was found, also reported through the template's async error response.
 */
package com.vmware.vim.vmomi.server.n2r.impl;

import com.vmware.vim.vmomi.server.http.impl.AsyncServlet30Listener;
import com.vmware.vim.vmomi.server.http.impl.AsyncServlet30Template;
import com.vmware.vim.vmomi.server.http.impl.AsyncServletUtils;
import com.vmware.vim.vmomi.server.n2r.Responder;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AsyncCompleteResponder implementation using the Servlet 3.0 AsyncContext
 * implementation
 *
 */
public class AsyncCompleteResponder implements Responder {

   private static final Log _logger = LogFactory
         .getLog(AsyncCompleteResponder.class);

   /**
    * {@inheritDoc}
    */
   @Override
   public void returnResponse(Request request, Response response) {

      AsyncContext asyncCtx = null;
      AsyncServlet30Template template = null;
      HttpServletRequest servletRequest = null;
      HttpServletResponse servletResponse = null;
      AsyncServlet30Listener asyncListener = null;
      boolean timedOut = false;

      try {
         servletRequest = request.getServletRequest();

         // isAsyncStarted is false when async processing is no longer active or never began;
         // timedOut records this for completeAsyncContext in the finally block.
         if (!servletRequest.isAsyncStarted()) {

            // Already timed out or not started.
            timedOut = true;
         } else {
            asyncCtx = servletRequest.getAsyncContext();

            servletResponse = (HttpServletResponse) asyncCtx.getResponse();

            // The template must have been stored under this attribute when the request started; if
            // it is missing, the next line throws into the catch block, where template is still
            // null and no error response is sent.
            template = (AsyncServlet30Template) servletRequest
                  .getAttribute(AsyncServlet30Template.ASYNC_SERVLET30_TEMPLATE);

            asyncListener = template.getAsyncListener();

            // Write whatever result to response.
            template.onCompleteRequest(servletRequest, servletResponse,
                  response);
         }

      } catch (Exception e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception", e);
         }
         if (template != null) {
            template.asyncErrorResponse(servletResponse, e);
         }

      } finally {
         // Runs on every path, including failures and time-outs; asyncCtx and asyncListener are
         // still null when async had not started.
         AsyncServletUtils
               .completeAsyncContext(asyncCtx, asyncListener, timedOut);
      }
   }
}
