package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.server.mob.Request;
import com.vmware.vim.vmomi.server.mob.Responder;
import com.vmware.vim.vmomi.server.mob.Response;

import org.mortbay.util.ajax.Continuation;
import org.mortbay.util.ajax.ContinuationSupport;

/**
 * A Responder implementation that uses a Continuation object to continue
 * the asynchronous request processing.
 * 
 */
public class ContinuationResponder implements Responder {

   @Override
   public void returnResponse(Request request, Response response) {
      Continuation continuation = ContinuationSupport.getContinuation(request.getServletRequest(), null /* monitor */);
      // Set the response and resume while holding the continuation's lock
      synchronized (continuation) {
         continuation.setObject(response);
         continuation.resume();
      }
   }

}
