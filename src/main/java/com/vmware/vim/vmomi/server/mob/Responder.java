package com.vmware.vim.vmomi.server.mob;

/**
 * A responder
 */
public interface Responder {
    /**
     * Return a response to a request.
     * 
     * @param request The request being answered.
     * @param response The response to the request.
     */
    void returnResponse(Request request, Response response);
}
