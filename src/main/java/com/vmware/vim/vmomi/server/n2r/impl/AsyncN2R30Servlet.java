/*
 * Serves N2R GET requests asynchronously with Servlet 3.0. Each call wraps N2RServlet's
 * processNewRequest and completeRequest in a fresh AsyncServlet30Template, which drives the
 * request using the configured timeout. init must run before any request so that the timeout has
 * been read from the servlet configuration.
 */
package com.vmware.vim.vmomi.server.n2r.impl;

import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.http.impl.AsyncServlet30Template;
import com.vmware.vim.vmomi.server.http.impl.AsyncServletUtils;

import java.io.IOException;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HttpServlet implementation using the Servlet 3.0 AsyncContext
 * implementation
 */
public class AsyncN2R30Servlet extends N2RServlet {

   /**
    * Read once in init and passed to every template; until init runs it stays at the default 0.
    */
   private long _asyncTimeout;

   /**
    * Parameterized constructor
    *
    * @param firstStep    Processing step
    */
   public AsyncN2R30Servlet(ProcessingStep<Request> firstStep) {
      super(firstStep);
   }

   /**
    * Setup async timeout
    */
   @Override
   public void init() throws ServletException {
      super.init();

      _asyncTimeout = AsyncServletUtils.getAsyncTimeoutInitParam(getServletConfig());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void doGet(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
         throws ServletException, IOException {

      // A new anonymous template is built for each request, so no request-specific state lives on
      // the servlet itself.
      AsyncServlet30Template serverletTemplate = new AsyncServlet30Template() {

         @Override
         public boolean onNewRequest(HttpServletRequest servletRequest,
               HttpServletResponse servletResponse,
               AsyncContext asyncContext) throws IOException, ServletException {
            return processNewRequest(servletRequest, servletResponse);
         }

         @Override
         public void onCompleteRequest(HttpServletRequest servletRequest,
               HttpServletResponse servletResponse, Object object)
               throws IOException, ServletException {
            // The object is the Response delivered for this request, and completeRequest casts it
            // accordingly.
            completeRequest(servletRequest, servletResponse, object);
         }

      };

      serverletTemplate.handleRequest(servletRequest, servletResponse, _asyncTimeout);

   }

}
