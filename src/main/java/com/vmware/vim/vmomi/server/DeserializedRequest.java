package com.vmware.vim.vmomi.server;

import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.types.ManagedMethod;

/**
 * Represents a request which has been deserialized in a form ready for dispatch.
 */
public interface DeserializedRequest {
   public BodyHandler getBodyHandler();

   public String getMoId();

   public String getServerGuid();

   public String getMoType();

   public ManagedMethod getManagedMethod();

   public Object[] getArgs();
   /**
    * Get the request context
    * @return context, or null
    */
   public RequestContext getRequestContext();

   /**
    * Set the request context for the request
    * @throws IllegalStateException if the request context has already been set (ie. this is disallowed)
    */
   public void setRequestContext(RequestContext requestContext)  throws IllegalStateException;
}
