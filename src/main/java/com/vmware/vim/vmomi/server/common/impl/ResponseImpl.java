/*
 * Mutable holder for a response's correlator, session cookie data, body, context and fault flag.
 * The correlator is fixed at construction: the no-argument constructor leaves it null and no
 * setter changes it. A response counts as a normal result until setFault(true) is called.
 */
package com.vmware.vim.vmomi.server.common.impl;

import com.vmware.vim.vmomi.core.ResponseContext;
import com.vmware.vim.vmomi.server.common.Response;

public class ResponseImpl implements Response
{
   private String _correlator;
   private String _sessionCookie;
   private String _sessionCookiePath;
   private CharSequence _responseBody;
   private ResponseContext _responseContext;
   private boolean _isFault;

   public ResponseImpl()
   {
      _isFault = false;
   }

   public ResponseImpl(String correlator)
   {
      _correlator = correlator;
      _isFault = false;
   }

   @Override
   public String getCorrelator()
   {
      return _correlator;
   }

   @Override
   public String getSessionCookie()
   {
      return _sessionCookie;
   }

   @Override
   public String getSessionCookiePath()
   {
      return _sessionCookiePath;
   }

   @Override
   public CharSequence getResponseBody()
   {
      return _responseBody;
   }

   @Override
   public boolean isFault()
   {
      return _isFault;
   }

   @Override
   public void setSessionCookie(String sessionCookie)
   {
      _sessionCookie = sessionCookie;
   }

   @Override
   public void setSessionCookiePath(String sessionCookiePath)
   {
      _sessionCookiePath = sessionCookiePath;
   }

   @Override
   public void setResponseBody(CharSequence responseBody)
   {
      _responseBody = responseBody;
   }

   @Override
   public void setFault(boolean isFault)
   {
      _isFault = isFault;
   }

   @Override
   public ResponseContext getResponseContext()
   {
      return _responseContext;
   }

   @Override
   public void setResponseContext(ResponseContext responseContext)
   {
      _responseContext = responseContext;
   }
}
