package com.vmware.vim.vmomi.server.http.impl;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.HttpConnection;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.handler.AbstractHandler;

/**
 * Answers the requests that no context handled with a bare 404, without the list of contexts
 * and the server name that Jetty's DefaultHandler shows.
 */
public class JettyNoContextHandler extends AbstractHandler {
   @Override
   public void handle(String target, HttpServletRequest request, HttpServletResponse response,
                      int dispatch) throws IOException {
      Request baseRequest = request instanceof Request
            ? (Request) request : HttpConnection.getCurrentConnection().getRequest();
      if (baseRequest.isHandled() || response.isCommitted()) {
         return;
      }
      baseRequest.setHandled(true);
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
   }
}
