package com.vmware.vim.vmomi.server.mob;

import com.vmware.vim.vmomi.core.Future;

import javax.servlet.http.HttpServletRequest;

/**
 * A request
 */
public interface Request {
  /**
   * Get the underlying servlet request.
   *
   * @return the underlying servlet request.
   */
  public HttpServletRequest getServletRequest();


  /**
   * A future to receive the response.
   */
  public Future<Response> getResponseFuture();

}
