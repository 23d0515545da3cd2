package com.vmware.vim.vmomi.server.common;

import java.util.Map;

/**
 * A signaling interface implemented by objects that belong to the VMOMI 
 * request/response chain (e.g. RequestProcessor, ResponseContext) the 
 * toString() method of which returns a diagnostic message. 
 * 
 * @see {@link Request}
 * @see {@link Response}
 */
public interface DiagnosticContextProvider
{
   /**
    * Returns a map with key-value pairs that hold diagnostic evidence specific 
    * for a particular processing step in the VMOMI request/response chain.
    * This method is intended to be called from the <code>toString()</code> 
    * method implementation.
    * 
    * @return map with the diagnostic context
    */
   public abstract Map<String, Object> getDiagnosticContext();
}
