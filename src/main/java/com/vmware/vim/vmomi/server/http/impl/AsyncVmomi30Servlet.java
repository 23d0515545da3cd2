/*
 * Serves vmomi GET requests through the servlet 3.0 async template. init reads the async timeout
 * once from the servlet config, and each doGet builds a new anonymous AsyncServlet30Template whose
 * two hooks forward to the inherited processNewRequest and completeRequest. The template starts
 * the async context, applies the timeout, registers its listener, and completes the context itself
 * when processNewRequest returns false or throws.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;

import java.io.IOException;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AsyncVmomi30Servlet extends VmomiServlet {

   private static final long serialVersionUID = 1L;

   public AsyncVmomi30Servlet() {
      super();
   }

   public AsyncVmomi30Servlet(ProcessingStep<Request> firstStep) {
      this(firstStep, null);
   }

   public AsyncVmomi30Servlet(ProcessingStep<Request> firstStep, String sessionCookiePath) {
      super(firstStep, sessionCookiePath);
   }

   /**
    * Shared by all requests; holds 0 until init runs, then the parsed init parameter or the
    * utility's default when the parameter is missing or not a number.
    */
   private long _asyncTimeout;

   @Override
   public void init() throws ServletException {
      super.init();
      _asyncTimeout = AsyncServletUtils.getAsyncTimeoutInitParam(getServletConfig());
   }

   @Override
   public void doGet(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
           throws ServletException, IOException {
      // A fresh template per request matters because the template keeps its async listener in an
      // instance field, which concurrent requests sharing one template would overwrite.
      new AsyncServlet30Template() {

         @Override
         public boolean onNewRequest(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
                                     AsyncContext asyncContext) throws IOException, ServletException {
            // Returning false tells handleRequest the response is already written, so it completes
            // the async context at once instead of waiting.
            return processNewRequest(servletRequest, servletResponse, asyncContext);
         }

         @Override
         public void onCompleteRequest(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
                                       Object responseObject) throws IOException {
            // handleRequest never calls this hook; a later caller reaches this template through
            // the request attribute stored under ASYNC_SERVLET30_TEMPLATE.
            completeRequest(servletRequest, servletResponse, responseObject);
         }
      }.handleRequest(servletRequest, servletResponse, _asyncTimeout);
   }
}
