package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.mob.Request;
import com.vmware.vim.vmomi.server.mob.Response;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Base servlet class for Mob.
 * <p>
 * Subclasses should define servlet method and call protected methods in this class
 * to process requests and output responses.
 */
public abstract class MobServlet extends HttpServlet {
   private static final long serialVersionUID = 1L;

   protected static Log _logger = LogFactory.getLog(MobServlet.class);

   /** The first processing step. */
   protected ProcessingStep<Request> _firstStep;

   /**
    * Handles both GET and POST requests.
    */
   protected abstract void doGetOrPost(HttpServletRequest servletRequest,
                                       HttpServletResponse servletResponse)
      throws ServletException, IOException;

   /**
    * Creates a servlet whose first processing step is taken from the
    * Spring context on init.
    */
   protected MobServlet(){
   }

   /**
    * Creates a servlet with the given first processing step.
    */
   protected MobServlet(ProcessingStep<Request> firstStep) {
      _firstStep = firstStep;
   }

   @Override
   public void init() throws ServletException {
      super.init();

      // if the first processing step is defined, then do not override it
      if (_firstStep != null) {
         return;
      }

      // if we have a servlet configuration, use it to get a
      // first processing step from a Spring context.
      // we call getRequiredWebApplicationContext() instead of
      // getWebApplicationContext() purely for convenience here, because
      // if the web context could not be retrieved then the
      // application cannot run properly anyway.
      if (getServletConfig() != null) {
         final WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(
                        getServletConfig().getServletContext());
         _firstStep = (ProcessingStep<Request>) ctx.getBean("firstMobStep");
      }
   }

   @Override
   public void doPost(HttpServletRequest servletRequest,
                      HttpServletResponse servletResponse)
      throws ServletException, IOException
   {
      doGetOrPost(servletRequest, servletResponse);
   }

   @Override
   public void doGet(HttpServletRequest servletRequest,
                     HttpServletResponse servletResponse)
      throws ServletException, IOException
   {
      doGetOrPost(servletRequest, servletResponse);
   }

   /**
    * Call this method to process a new request.
    */
   protected boolean processNewRequest(HttpServletRequest servletRequest,
                                       HttpServletResponse servletResponse,
                                       Future<Response> responseFuture)
      throws IOException, ServletException
   {
      _firstStep.process(new RequestImpl(servletRequest, responseFuture));
      return true;
   }

   /**
    * Call this method to complete a request that has already been processed.
    * <p>
    * @param servletRequest
    *        Servlet request object.
    * @param servletResponse
    *        Servlet response object.
    * @param response Result of request completion.
    * @throws ServletException
    * @throws IOException
    */
   protected void completeRequest(HttpServletRequest servletRequest,
                                  HttpServletResponse servletResponse,
                                  Response response)
      throws IOException, ServletException
   {
      // send response back
      MobServletUtils.returnResponse(response, servletRequest, servletResponse, is30Servlet());
   }

   /**
    * @return Whether this servlet is in v30 specific path.
    */
   protected boolean is30Servlet() {
      return true;
   }
}
