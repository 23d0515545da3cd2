package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.server.mob.Response;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Subclass of MobServlet that uses the servlet 2.5 Blocking API to process
 * incoming requests.
 */
public class BlockingMobServlet extends MobServlet {

   /**
    * UID for java.io.Serializable.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Method for processing get and post requests to the MobServlet.
    * @param servletRequest The servlet request
    * @param servletResponse The servlet response
    * @throws ServletException on error
    * @throws IOException on error
    */
   @Override
   protected void doGetOrPost(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
         throws ServletException, IOException {
      Future<Response> responseFuture = new BlockingFuture<Response>();
      processNewRequest(servletRequest, servletResponse, responseFuture);

      Response response = null;
      try {
         response = responseFuture.get();
      } catch (Exception e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception", e);
         }
         throw new ServletException("Unexpected!");
      }

      completeRequest(servletRequest, servletResponse, response);
   }

   @Override
   protected boolean is30Servlet() {
      return false;
   }
}
