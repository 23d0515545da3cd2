/*
 * Base servlet for N2R endpoints. Subclasses implement doGet with their own async mechanism. They
 * call processNewRequest to hand the request to the first processing step, and later call
 * completeRequest once a Response comes back, which sets the HTTP status. The processing step is
 * fixed at construction and shared by all requests, and POST is rejected outright.
 */
package com.vmware.vim.vmomi.server.n2r.impl;

import com.vmware.vim.vmomi.server.common.ProcessingStep;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic Servlet to keep track of the impl-specific details
 *
 */
public abstract class N2RServlet extends HttpServlet {

   protected static final Log _logger =
         LogFactory.getLog(N2RServlet.class);

   protected ProcessingStep<Request> _firstStep;

   protected N2RServlet(ProcessingStep<Request> firstStep) {
      _firstStep = firstStep;
   }

   /**
    * POST is not allowed by {@link N2RServlet}.
    */
   @Override
   public void doPost(HttpServletRequest request, HttpServletResponse response)
         throws ServletException, IOException {
      // Every POST receives 405 Method Not Allowed, whatever its content.
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
   }

   /**
    * Common code for processing a new servlet request
    * @param servletRequest      HttpServletRequest object
    * @param servletResponse     HttpServletResponse object
    * @return                    always true
    * @throws IOException        Thrown, if there are any errors while handling the
    *                            request
    */
   protected boolean processNewRequest(HttpServletRequest servletRequest,
                                HttpServletResponse servletResponse)
                                throws IOException {
      if (_logger.isInfoEnabled()) {
         _logger.info(String.format("Received new HTTP request: %s?%s",
                                    servletRequest.getPathInfo(),
                                    servletRequest.getQueryString()));
      }

      // Wraps the servlet request and response in a Request and passes it on; nothing is written
      // to the HTTP response here.
      _firstStep.process(new Request(servletRequest, servletResponse));

      // Always true, so the templates that call this treat every new request as accepted.
      return true;
   }

   /**
    * Common code for completing an existing request
    * @param servletRequest      HttpServletRequest object
    * @param servletResponse     HttpServletResponse object
    * @param responseObject      Response object returned by the processing tasks
    * @throws IOException        Thrown, if there are any errors while handling the
    *                            request
    */
   protected void completeRequest(HttpServletRequest servletRequest,
                                  HttpServletResponse servletResponse,
                                  Object responseObject) throws IOException {
      // Any object that is not a Response makes this cast throw ClassCastException.
      Response response = (Response) responseObject;
      if (_logger.isInfoEnabled()) {
         _logger.info(String.format("Finishing HTTP response with code %d",
                                    response.getResponseCode()));
      }
      // Only the status is set and no body is written: 200 goes through setStatus, and any other
      // code goes through sendError, e.g. a code of 404 becomes sendError(404) and the container's
      // error response.
      if (response.getResponseCode() == HttpServletResponse.SC_OK) {
         servletResponse.setStatus(HttpServletResponse.SC_OK);
      } else {
         servletResponse.sendError(response.getResponseCode());
      }
   }

}
