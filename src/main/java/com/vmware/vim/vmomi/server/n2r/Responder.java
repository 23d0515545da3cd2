/*
 * Contract for handing a finished N2R response back to its own request.
 */
package com.vmware.vim.vmomi.server.n2r;

import com.vmware.vim.vmomi.server.n2r.impl.Request;
import com.vmware.vim.vmomi.server.n2r.impl.Response;

public interface Responder {

   void returnResponse(Request request, Response response);

}
