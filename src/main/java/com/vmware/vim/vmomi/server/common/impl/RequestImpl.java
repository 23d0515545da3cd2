/*
 * Holds one incoming request's transport fields, its binding and context, and a string-keyed map
 * of extra objects. A request built with the no-argument constructor takes the next value of a
 * shared counter as its correlator; the other constructor or setCorrelator supply one explicitly.
 * Only the object map is guarded by the instance lock; the plain fields are not synchronized. The
 * request context can be set only once.
 */
package com.vmware.vim.vmomi.server.common.impl;

import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.server.common.BindingInfo;
import com.vmware.vim.vmomi.server.common.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestImpl implements Request
{
   /**
    * Shared by all instances; getAndIncrement hands distinct values to concurrent constructors,
    * for example "0", "1", "2". After 2147483647 it wraps to -2147483648.
    */
   protected static AtomicInteger sNextCorrelationId = new AtomicInteger();

   protected String _correlator;

   private String _contentType;
   private String _soapAction;
   private String _requestUri;
   private String _sessionCookie;
   private String _sessionCookiePath;
   private CharSequence _requestBody;
   private BindingInfo _bindingInfo;
   private RequestContext _requestContext;
   private Map<String, Object> _objectMap = new HashMap<String, Object>();

   public RequestImpl()
   {
      _correlator = Integer.toString(sNextCorrelationId.getAndIncrement());
   }

   public RequestImpl(String correlator)
   {
      _correlator = correlator;
   }

   @Override
   public BindingInfo getBindingInfo()
   {
      return _bindingInfo;
   }

   @Override
   public String getCorrelator()
   {
      return _correlator;
   }

   @Override
   public String getContentType()
   {
      return _contentType;
   }

   @Override
   public String getSoapAction()
   {
      return _soapAction;
   }

   @Override
   public String getRequestUri()
   {
      return _requestUri;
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
   public CharSequence getRequestBody()
   {
      return _requestBody;
   }

   @Override
   public void setCorrelator(String correlator)
   {
      _correlator = correlator;
   }

   @Override
   public void setContentType(String contentType)
   {
      _contentType = contentType;
   }

   @Override
   public void setSoapAction(String soapAction)
   {
      _soapAction = soapAction;
   }

   @Override
   public void setRequestUri(String requestUri)
   {
      _requestUri = requestUri;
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
   public void setRequestBody(CharSequence requestBody)
   {
      _requestBody = requestBody;
   }

   @Override
   public void setBindingInfo(BindingInfo bindingInfo)
   {
      _bindingInfo = bindingInfo;
   }

   @Override
   public RequestContext getRequestContext()
   {
      return _requestContext;
   }

   @Override
   public void setRequestContext(RequestContext context)
   {
      // A second non-null set throws. Setting null while the context is unset leaves it unset, so
      // a later call still succeeds.
      if (null != _requestContext)
      {
         throw new IllegalStateException("Request context already initialized");
      }

      _requestContext = context;
   }

   /**
    * Returns null both for an absent key and for a key stored with a null value.
    */
   @Override
   public synchronized Object getRequestObject(String key)
   {
      return _objectMap.get(key);
   }

   @Override
   public synchronized void putRequestObject(String key, Object object)
   {
      // A repeated key replaces the earlier object; HashMap also accepts a null key or value.
      _objectMap.put(key, object);
   }
}
