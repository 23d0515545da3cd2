package com.vmware.vim.vmomi.server.http;

import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.impl.Correlator;

/**
 * A tool for returning responses in an async servlet
 */
public interface Responder {
   /**
    * Continue the incomplete response for a given correlationId.
    *
    * @param response The response.
    * @param correlator A correlator to use for matching responses with requests
    */
   void returnResponse(Response response, Correlator<?> correlator);
}
