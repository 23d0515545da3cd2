/*
 * Completes a request by setting the given response on the request's response future; nothing else
 * is written.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.server.mob.Request;
import com.vmware.vim.vmomi.server.mob.Responder;
import com.vmware.vim.vmomi.server.mob.Response;

/**
 * {@link Responder} implementation that just completes the response future.
 */
public class UnblockingResponder implements Responder {

   /**
    * {@inheritDoc}
    */
   @Override
   public void returnResponse(Request request, Response response) {
      request.getResponseFuture().set(response);
   }
}
