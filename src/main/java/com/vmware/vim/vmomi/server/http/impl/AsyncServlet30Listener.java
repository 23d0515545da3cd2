/*
 * Records whether the async context timed out and, on timeout, asks the request's
 * AsyncServlet30Template to write a "Timeout" error; start, error and completion events are only
 * logged at debug level.
 */
package com.vmware.vim.vmomi.server.http.impl;

import java.io.IOException;

import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Event listener of the AsyncContext where the suspended request is handled
 * by the Servlet 3.0 implementation of the protocol.
 */
public class AsyncServlet30Listener implements AsyncListener {
   private static final Log _logger = LogFactory.getLog(AsyncServlet30Listener.class);

   /**
    * Volatile so a thread other than the one delivering the event sees the update through
    * isTimedOut; it is only ever set to true, never reset.
    */
   private volatile boolean timedOut = false;

   public boolean isTimedOut() {
      return timedOut;
   }

   @Override
   public void onTimeout(AsyncEvent e) throws IOException {
      // Set before any lookup so the timeout is recorded even if the request or template is
      // missing or writing the error throws.
      timedOut = true;
      if (_logger.isDebugEnabled()) {
         _logger.debug("Servlet AsyncContext timed out: " + e.getAsyncContext());
      }

      HttpServletRequest servletRequest = (HttpServletRequest) e
            .getAsyncContext().getRequest();
      HttpServletResponse servletResponse = (HttpServletResponse) e
            .getAsyncContext().getResponse();

      // With no request or no template attribute, the timeout is recorded only by the flag and the
      // debug log.
      if (servletRequest != null) {
         AsyncServlet30Template template = (AsyncServlet30Template) servletRequest
               .getAttribute(AsyncServlet30Template.ASYNC_SERVLET30_TEMPLATE);
         if (template != null) {
            // Generate timeout error
            Exception ex = new RuntimeException("Timeout");
            template.asyncErrorResponse(servletResponse, ex);
         }
      }
   }

   @Override
   public void onStartAsync(AsyncEvent e) throws IOException {
      if (_logger.isDebugEnabled()) {
         _logger.debug("Servlet AsyncContext restarted: " + e.getAsyncContext());
      }
   }

   @Override
   public void onError(AsyncEvent e) throws IOException {
      if (_logger.isDebugEnabled()) {
         _logger.debug("Servlet AsyncContext failed: " + e.getAsyncContext());
      }
   }

   @Override
   public void onComplete(AsyncEvent e) throws IOException {
      if (_logger.isDebugEnabled()) {
         _logger.debug("Servlet AsyncContext completed: " + e.getAsyncContext());
      }
   }
}
