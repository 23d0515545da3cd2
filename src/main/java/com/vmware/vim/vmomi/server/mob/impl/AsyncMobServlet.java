package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.http.impl.ContinuationServletTemplate;
import com.vmware.vim.vmomi.server.mob.Request;
import com.vmware.vim.vmomi.server.mob.Response;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.util.ajax.Continuation;

/**
 * Subclass of MobServlet that uses the servlet 2.5 Async API to process
 * incoming requests.
 */
public class AsyncMobServlet extends MobServlet {

   /**
    * UID for java.io.Serializable.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Creates a new AsyncMobServlet with empty first step.
    */
   public AsyncMobServlet() {
      super();
   }

   /**
    * Creates an AsyncMobServlet with provided first step.
    * @param firstStep first step in the pipeline
    */
   public AsyncMobServlet(ProcessingStep<Request> firstStep) {
      super(firstStep);
   }

   @Override
   protected void doGetOrPost(final HttpServletRequest servletRequest, final HttpServletResponse servletResponse)
         throws ServletException, IOException {
      new ContinuationServletTemplate() {

         @Override
         protected boolean onNewRequest(HttpServletRequest servletRequest,
               HttpServletResponse servletResponse, Continuation continuation)
               throws IOException, ServletException {
            return processNewRequest(servletRequest, servletResponse, null);
         }

         @Override
         protected void onResumedRequest(HttpServletRequest servletRequest,
               HttpServletResponse servletResponse, Object continuationObj)
               throws IOException, ServletException {
            completeRequest(servletRequest, servletResponse, (Response) continuationObj);
         }
      }.handleRequest(servletRequest, servletResponse);
   }

   @Override
   protected boolean is30Servlet() {
      return false;
   }
}
