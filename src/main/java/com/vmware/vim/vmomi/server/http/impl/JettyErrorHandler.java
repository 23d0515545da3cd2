package com.vmware.vim.vmomi.server.http.impl;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

import org.mortbay.jetty.handler.ErrorHandler;

/**
 * Error pages that tell the status and its message only: no stack traces and no server name.
 */
public class JettyErrorHandler extends ErrorHandler {
   public JettyErrorHandler() {
      setShowStacks(false);
   }

   @Override
   protected void writeErrorPageBody(HttpServletRequest request, Writer writer, int code,
                                     String message, boolean showStacks) throws IOException {
      writeErrorPageMessage(request, writer, code, message, request.getRequestURI());
   }
}
