/*
 * Serves N2R GET requests using continuations. Each call builds a ContinuationServletTemplate
 * whose new-request hook starts processing through the first step. Its resumed-request hook writes
 * the status taken from the object that was set on the continuation before it resumed.
 */
package com.vmware.vim.vmomi.server.n2r.impl;

import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.http.impl.ContinuationServletTemplate;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.util.ajax.Continuation;

public class AsyncN2RServlet extends N2RServlet {

   public AsyncN2RServlet(ProcessingStep<Request> firstStep) {
      super(firstStep);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void doGet(HttpServletRequest servletRequest,
                     HttpServletResponse servletResponse) throws ServletException, IOException {

      // Both hooks delegate to N2RServlet; the object passed to onResumedRequest must be a
      // Response, since completeRequest casts it.
      ContinuationServletTemplate serverletTemplate =
         new ContinuationServletTemplate() {

         @Override
         protected boolean onNewRequest(HttpServletRequest servletRequest,
                                        HttpServletResponse servletResponse,
                                        Continuation continuation) throws IOException {
            return processNewRequest(servletRequest, servletResponse);
         }

         @Override
         protected void onResumedRequest(HttpServletRequest servletRequest,
                                         HttpServletResponse servletResponse,
                                         Object object) throws IOException {
            completeRequest(servletRequest, servletResponse, object);
         }

      };

      serverletTemplate.handleRequest(servletRequest, servletResponse);

   }
}
