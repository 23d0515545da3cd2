/*
 * Serves vmomi GET requests on Jetty continuations. Each doGet builds a
 * ContinuationServletTemplate whose new-request hook forwards the continuation to
 * processNewRequest and whose resumed hook forwards the stashed object to completeRequest. For one
 * request doGet can run twice: first to start processing and suspend, then again after a responder
 * sets the response on the continuation and resumes it.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.util.ajax.Continuation;

public class AsyncVmomiServlet extends VmomiServlet {

   private static final long serialVersionUID = 1L;

   public AsyncVmomiServlet() {
      super();
   }

   public AsyncVmomiServlet(ProcessingStep<Request> firstStep) {
      this(firstStep, null);
   }

   public AsyncVmomiServlet(ProcessingStep<Request> firstStep, String sessionCookiePath) {
      super(firstStep, sessionCookiePath);
   }

   @Override
   public void doGet(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
           throws ServletException, IOException {
      new ContinuationServletTemplate() {
         @Override
         protected boolean onNewRequest(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
                                        Continuation continuation) throws IOException, ServletException {
            // Returning false means the response was already sent, so the template returns without
            // suspending the continuation.
            return processNewRequest(servletRequest, servletResponse, continuation);
         }

         @Override
         protected void onResumedRequest(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
                                         Object continuationObject) throws IOException {
            // continuationObject is whatever a responder stored with setObject before resume, such
            // as the Response that ContinuationResponder sets.
            completeRequest(servletRequest, servletResponse, continuationObject);
         }
      }.handleRequest(servletRequest, servletResponse);
   }

   @Override
   protected boolean is30Servlet() {
      // Answers false, as BlockingVmomiServlet does, while AsyncVmomi30Servlet keeps the inherited
      // answer.
      return false;
   }
}
