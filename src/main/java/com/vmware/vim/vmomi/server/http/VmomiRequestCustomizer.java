/*
 * Callback that adjusts a Request using the HttpServletRequest passed alongside it.
 */
package com.vmware.vim.vmomi.server.http;

import com.vmware.vim.vmomi.server.common.Request;

import javax.servlet.http.HttpServletRequest;

public interface VmomiRequestCustomizer {
   void customizeRequest(HttpServletRequest httpRequest, Request request);
}
