package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.http.impl.AsyncServlet30Template;
import com.vmware.vim.vmomi.server.http.impl.AsyncServletUtils;
import com.vmware.vim.vmomi.server.mob.Request;
import com.vmware.vim.vmomi.server.mob.Response;

import java.io.IOException;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Subclass of MobServlet that uses the servlet 3.0 Async API to process
 * incoming requests.
 */
public class AsyncMob30Servlet extends MobServlet {

   /**
    * UID for java.io.Serializable.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Servlet timeout.
    */
   private long _asyncTimeout;

   /**
    * Creates an empty AsyncMob30Servlet.
    */
   public AsyncMob30Servlet() {
      super();
   }

   /**
    * Creates an AsyncMobServlet with provided first step.
    * @param firstStep first step in the pipeline
    */
   public AsyncMob30Servlet(ProcessingStep<Request> firstStep) {
      super(firstStep);
   }

   @Override
   public void init() throws ServletException {
      super.init();
      // Retrieve timeout value from servlet config.
      _asyncTimeout = AsyncServletUtils.getAsyncTimeoutInitParam(getServletConfig());
   }

   @Override
   protected void doGetOrPost(final HttpServletRequest servletRequest, final HttpServletResponse servletResponse)
         throws ServletException, IOException {
      new AsyncServlet30Template() {

         @Override
         public boolean onNewRequest(HttpServletRequest servletRequest,
               HttpServletResponse servletResponse, AsyncContext asyncCtx) throws IOException, ServletException {
            return processNewRequest(servletRequest, servletResponse, null);
         }

         @Override
         public void onCompleteRequest(HttpServletRequest servletRequest,
               HttpServletResponse servletResponse, Object responseObj) throws IOException, ServletException {
            completeRequest(servletRequest, servletResponse, (Response) responseObj);
         }
      }.handleRequest(servletRequest, servletResponse, _asyncTimeout);
   }

}
