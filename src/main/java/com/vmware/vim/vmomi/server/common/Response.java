package com.vmware.vim.vmomi.server.common;

import com.vmware.vim.vmomi.core.ResponseContext;

/**
 * An interface for a response.
 * Implementations of this class hold the information relating to transport
 * level and also the actual response body.
 *
 * @see {@link Request} for more information.
 */
public interface Response
{
   public String getCorrelator();
   public String getSessionCookie();
   public String getSessionCookiePath();
   public CharSequence getResponseBody();
   public boolean isFault();
   public ResponseContext getResponseContext();
   public void setSessionCookie(String cookie);
   public void setSessionCookiePath(String cookiePath);
   public void setResponseBody(CharSequence responseBody);
   public void setFault(boolean isFault);
   public void setResponseContext(ResponseContext responseContext);
}
