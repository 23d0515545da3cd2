/*
 * Pairs the incoming servlet request with the future that will receive its Response, which are the
 * two things a mob Request exposes; both are set once in the constructor and returned as given.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.mob.Request;
import com.vmware.vim.vmomi.server.mob.Response;

import javax.servlet.http.HttpServletRequest;

public class RequestImpl implements Request {
  private HttpServletRequest _servletRequest;
  private Future<Response> _responseFuture;
  
  public RequestImpl(HttpServletRequest servletRequest, Future<Response> responseFuture) {
    _servletRequest = servletRequest;
    _responseFuture = responseFuture;
  }
  
  @Override
  public HttpServletRequest getServletRequest() {
    return _servletRequest;
  }
  
  @Override
  public Future<Response> getResponseFuture() {
    return _responseFuture;
  }
}
