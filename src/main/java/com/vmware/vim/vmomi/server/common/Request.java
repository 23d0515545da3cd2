package com.vmware.vim.vmomi.server.common;

import com.vmware.vim.vmomi.core.RequestContext;

/**
 * An interface for the incoming request.
 * It is the transport that manipulates the classes implementing
 * this interface. This provides the abstraction from different types of transports
 * with a top-level layer - so the upper layers must manipulate the Request objects without
 * any knowledge about the actual type of the instance. An instance of this class follows
 * the Request/Response pattern with the Response interface.
 */
public interface Request
{
   public String getCorrelator();
   public String getContentType();
   public String getSoapAction();
   public String getRequestUri();
   public String getSessionCookie();
   public String getSessionCookiePath();
   public CharSequence getRequestBody();
   public BindingInfo getBindingInfo();
   public RequestContext getRequestContext();
   public void setCorrelator(String id);
   public void setContentType(String contentType);
   public void setSoapAction(String soapAction);
   public void setRequestUri(String requestUri);
   public void setSessionCookie(String sessionCookie);
   public void setSessionCookiePath(String sessionCookiePath);
   public void setRequestBody(CharSequence requestBody);
   public void setBindingInfo(BindingInfo bindingInfo);
   public void setRequestContext(RequestContext context);
   public Object getRequestObject(String key);
   public void putRequestObject(String key, Object object);
}
