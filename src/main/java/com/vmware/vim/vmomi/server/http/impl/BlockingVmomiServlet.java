package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.server.common.Response;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BlockingVmomiServlet extends VmomiServlet {

   private static final long serialVersionUID = 1L;

   @Override
   public void doGet(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
           throws ServletException, IOException {
      Future<Response> responseFuture = new BlockingFuture<Response>();
      if (!processNewRequest(servletRequest, servletResponse, responseFuture)) {
         // resources have already been freed for us
         // e.g.: cached simple response
         return;
      }
      Response response;
      try {
         response = responseFuture.get();
      } catch (Exception e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unexpected exception", e);
         }
         // we should send internal server error but for now we just throw ServletException so
         // the container will do it for us
         throw new ServletException("Unexpected!");
      }
      completeRequest(servletRequest, servletResponse, response);
   }

   @Override
   protected boolean is30Servlet() {
      return false;
   }
}
