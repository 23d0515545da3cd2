package com.vmware.vim.vmomi.server.http.impl;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet template that provides the logic for asynchronous request using async servlet 3.0
 */
public abstract class AsyncServlet30Template {
   public static final String ASYNC_SERVLET30_TEMPLATE = "AsyncServlet30Template";

   private AsyncServlet30Listener _asyncListener;

   private static final Log _logger = LogFactory.getLog(AsyncServlet30Template.class);

   public void handleRequest(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
                             long asyncTimeout) throws IOException {
      AsyncContext asyncCtx = null;
      try {
         // Create an async context, set the timeout, create and add the listener
         asyncCtx = servletRequest.startAsync(servletRequest, servletResponse);
         asyncCtx.setTimeout(asyncTimeout);
         _asyncListener = asyncCtx.createListener(AsyncServlet30Listener.class);
         asyncCtx.addListener(_asyncListener);

         servletRequest.setAttribute(ASYNC_SERVLET30_TEMPLATE, this);

         // in case the cached response is sent in onNewRequest the current thread is not blocked,
         // we need to complete the request, otherwise client will never get the response
         if (!onNewRequest(servletRequest, servletResponse, asyncCtx)) {
            completeAsyncContext(asyncCtx);
         }
      } catch (Exception e) {
         // regardless what is the exception we need to log it and send valid response so the
         // client does not wait forever
         if (_logger.isErrorEnabled()) {
            _logger.error("Internal server error during asynchronous request processing", e);
         }

         asyncErrorResponse(servletResponse, e);
         completeAsyncContext(asyncCtx);
      }
   }

   private void completeAsyncContext(AsyncContext asyncCtx) {
      if (asyncCtx != null) {
         if (_logger.isDebugEnabled()) {
            _logger.debug("Completing async servlet request " + asyncCtx);
         }

         asyncCtx.complete();
      }
   }

   public void asyncErrorResponse(HttpServletResponse response, Exception e) {
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      Writer result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);

      try {
         response.getWriter()
                 .print("<html><body>" + e.getMessage() + "</body></html>");
      } catch (IOException ioex) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Response cannot be written", ioex);
         }
      }
   }

   public AsyncServlet30Listener getAsyncListener() {
      return _asyncListener;
   }

   /**
    * Called when a new request arrives
    *
    * @param servletRequest
    *           Servlet request
    * @param servletResponse
    *           Servlet response
    * @param asyncContext
    *           AsyncContext for the current request
    * @return true if the thread is blocked and waiting for a response; false if the response was
    *         cached and no need to block
    * @throws IOException
    *            If an I/O error happened
    * @throws ServletException
    *            If an servlet error happened
    */
   public abstract boolean onNewRequest(HttpServletRequest servletRequest,
                                        HttpServletResponse servletResponse,
                                        AsyncContext asyncContext) throws IOException, ServletException;

   /**
    * Called when a response arrives
    *
    * @param servletRequest
    *           Servlet request (current request)
    * @param servletResponse
    *           Servlet response (current response)
    * @param responseObject
    *           The response object (either vmomi response or exception object)
    * @throws IOException
    *            If an I/O error happened
    * @throws ServletException
    *            If an servlet error happened
    */
   public abstract void onCompleteRequest(HttpServletRequest servletRequest,
                                          HttpServletResponse servletResponse,
                                          Object responseObject) throws IOException, ServletException;
}
