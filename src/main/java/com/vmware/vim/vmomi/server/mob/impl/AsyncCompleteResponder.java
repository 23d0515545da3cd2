/*
 * Finishes a MOB request running in servlet 3.0 async mode once its Response is ready.
 * returnResponse finds the AsyncServlet30Template stored as a request attribute and lets it write
 * the response. If that fails, the template is asked to send an error response. Whatever happens,
 * the finally block completes the async context. If async processing has already ended, the
 * request is marked as timed out and completion is still attempted.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.core.util.LoggingUtil;
import com.vmware.vim.vmomi.server.http.impl.AsyncServlet30Listener;
import com.vmware.vim.vmomi.server.http.impl.AsyncServlet30Template;
import com.vmware.vim.vmomi.server.http.impl.AsyncServletUtils;
import com.vmware.vim.vmomi.server.mob.Request;
import com.vmware.vim.vmomi.server.mob.Responder;
import com.vmware.vim.vmomi.server.mob.Response;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Asynchronous servlet 3.0 responder for completing the request.
 */
public class AsyncCompleteResponder implements Responder {

   /**
    * Logger.
    */
   private static final Log _logger = LogFactory.getLog(AsyncCompleteResponder.class);

   /**
    * Called once the pipeline has a Response for the request.
    */
   @Override
   public void returnResponse(Request request, Response response) {
      // These are declared before the try so that the catch and finally blocks see whatever was
      // resolved before a failure.
      AsyncContext asyncCtx = null;
      AsyncServlet30Template asyncTemplate = null;
      HttpServletRequest servletRequest = null;
      HttpServletResponse servletResponse = null;
      AsyncServlet30Listener asyncListener = null;
      boolean timeout = false;
      try {
         servletRequest = request.getServletRequest();
         if (!servletRequest.isAsyncStarted()) {
            // The async processing is no longer active, treat it as timed out.
            timeout = true;
            // The return still runs the finally block. There asyncCtx and asyncListener are null
            // and timeout is true.
            return;
         } else {
            asyncCtx = servletRequest.getAsyncContext();
            servletResponse = (HttpServletResponse) asyncCtx.getResponse();
            // The template must have been stored under this attribute when async processing
            // started. If it is absent, asyncTemplate is null and the next line throws, so the
            // catch block below only logs.
            asyncTemplate = (AsyncServlet30Template)
                  servletRequest.getAttribute(AsyncServlet30Template.ASYNC_SERVLET30_TEMPLATE);
            asyncListener = asyncTemplate.getAsyncListener();
            // Complete the request processing.
            asyncTemplate.onCompleteRequest(servletRequest, servletResponse, response);
         }
      } catch (Exception ex) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception", ex);
         }
         // A null template means the failure came before the template was found, so there is
         // nothing to write an error response with. When it is non-null, servletResponse was
         // already set on the line above.
         if (asyncTemplate != null) {
            // Try to report the error back to the client.
            asyncTemplate.asyncErrorResponse(servletResponse, ex);
         }
      } finally {
         try {
            // Complete the async context for this request.
            AsyncServletUtils.completeAsyncContext(asyncCtx, asyncListener, timeout);
         } catch (RuntimeException ex) {
            // A thread dump is captured before rethrowing, and the failure of completion still
            // reaches the caller.
            LoggingUtil.generateThreadDump();
            throw ex;
         }
      }
   }
}
