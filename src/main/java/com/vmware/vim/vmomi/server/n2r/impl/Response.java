/*
 * Carries the status code chosen by N2RTask alongside the servlet response. The code is recorded
 * here rather than sent, which leaves the responder to act on it.
 */
package com.vmware.vim.vmomi.server.n2r.impl;

import javax.servlet.http.HttpServletResponse;

public class Response {
    private int _responseCode;
    private HttpServletResponse _servletResponse;

    public Response(HttpServletResponse servletResponse) {
        _servletResponse = servletResponse;
        // -1 means that no status has been chosen yet.
        _responseCode = -1;
    }

    public HttpServletResponse getServletResponse() {
        return _servletResponse;
    }

    public void setResponseCode(int code) {
        _responseCode = code;
    }

    public int getResponseCode() {
        return _responseCode;
    }
}
