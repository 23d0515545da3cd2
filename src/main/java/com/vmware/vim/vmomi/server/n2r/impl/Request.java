/*
 * Pairs the servlet request with its response so that both can be passed to N2RTask, and later
 * back to the responder, as one value; it only stores them and returns them.
 */
package com.vmware.vim.vmomi.server.n2r.impl;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Request {
    private HttpServletRequest _servletRequest;
    private HttpServletResponse _servletResponse;

    public Request(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
        throws IOException {
        _servletRequest = servletRequest;
        _servletResponse = servletResponse;
    }
    
    public HttpServletRequest getServletRequest() {
        return _servletRequest;
    }

    public HttpServletResponse getServletResponse() {
        return _servletResponse;
    }
}
