/*
 * Holds the result of unmarshalling one request: the chosen body handler, the target managed
 * object reference, the resolved method and its argument array. A request context is attached
 * later by header processing. The object id, type and server guid getters read straight from the
 * reference.
 */
package com.vmware.vim.vmomi.server.impl.unmarshaller;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.server.BodyHandler;
import com.vmware.vim.vmomi.server.DeserializedRequest;

class DeserializedRequestImpl implements DeserializedRequest {

   private BodyHandler        _bodyHandler;
   private ManagedObjectReference        _moRef;
   private ManagedMethod      _managedMethod;
   /**
    * Has one slot per method parameter, and optional parameters that were not sent stay null. The
    * getter returns this same array, not a copy.
    */
   private Object[]           _args;
   private RequestContext     _requestContext;

   DeserializedRequestImpl(
         BodyHandler bodyHandler,
         ManagedObjectReference moRef,
         ManagedMethod managedMethod,
         Object[] args) {
      _bodyHandler = bodyHandler;
      _moRef = moRef;
      _managedMethod = managedMethod;
      _args = args;
   }

   @Override
   public BodyHandler getBodyHandler() {
      return _bodyHandler;
   }

   @Override
   public String getMoId() {
      return _moRef.getValue();
   }

   @Override
   public String getMoType() {
      return _moRef.getType();
   }

   @Override
   public ManagedMethod getManagedMethod() {
      return _managedMethod;
   }

   @Override
   public Object[] getArgs() {
      return _args;
   }

   @Override
   public RequestContext getRequestContext() {
      return _requestContext;
   }

   @Override
   public void setRequestContext(RequestContext context)
      throws IllegalStateException {
      // Once a non-null context is attached, later calls fail. Setting null leaves the field open
      // to be set again.
      if (null != _requestContext) {
         throw new IllegalStateException("Request context already initialized");
      }
      _requestContext = context;
   }

   @Override
   public String getServerGuid() {
      return _moRef.getServerGuid();
   }
}
