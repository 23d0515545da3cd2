/*
 * Hands a response back by attaching it to the continuation of the request's servlet request and
 * then resuming that continuation.
 */
package com.vmware.vim.vmomi.server.n2r.impl;

import com.vmware.vim.vmomi.server.n2r.Responder;

import org.mortbay.util.ajax.Continuation;
import org.mortbay.util.ajax.ContinuationSupport;

/**
 * Responder implementation that uses an underlying servlet container-specific
 * implementation of the {@link Continuation} interface in order to match
 * responses with requests.
 */
public class ContinuationResponder implements Responder {

   /**
    * {@inheritDoc}
    */
   @Override
   public void returnResponse(Request request, Response response) {
      Continuation continuation =
         ContinuationSupport.getContinuation(
            request.getServletRequest(), null);
      // Setting the object and resuming happen under the continuation's own lock, so the two steps
      // are not interleaved with other threads holding that lock.
      synchronized (continuation) {
         continuation.setObject(response);
         continuation.resume();
      }
   }
}
