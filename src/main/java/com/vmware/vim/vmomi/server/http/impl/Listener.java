/*
 * Keeps the Listener type as a thin subclass of AsyncVmomiServlet, passing the first processing
 * step straight through.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;

@Deprecated
public class Listener extends AsyncVmomiServlet {

   public Listener(ProcessingStep<Request> firstStep) {
      super(firstStep);
   }
}
