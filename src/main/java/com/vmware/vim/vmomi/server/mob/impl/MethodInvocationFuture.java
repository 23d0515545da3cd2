/*
 * A Future handed to a managed method invocation. When the invocation ends with a value or a
 * fault, it renders the MOB method page with that outcome into the response writer and then tells
 * the MobTask to return the response. Only set, set() and setException do any work. get returns
 * null at once and the status queries return false, so no caller can wait on this object;
 * completion is pushed through MobTask instead.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;

import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class MethodInvocationFuture implements Future<Object> {

   private ManagedObject _mObject;
   private ManagedObjectType _moType;
   private ManagedMethod _method;
   private Map<String, String[]> _args;
   private PrintWriter _writer;
   private MobRenderer _mobRenderer;
   private MobTask _mobTask;
   private String _sessionNonce;

   public MethodInvocationFuture(ManagedObject mObject,
         ManagedObjectType moType,
         ManagedMethod method,
         Map<String, String[]> args,
         PrintWriter responseWriter,
         MobRenderer mobRenderer,
         MobTask mobTask,
         String sessionNonce) {
      _mObject = mObject;
      _moType = moType;
      _method = method;
      _args = args;
      _writer = responseWriter;
      _mobRenderer = mobRenderer;
      _mobTask = mobTask;
      _sessionNonce = sessionNonce;
   }

   /**
    * Rendering happens before returnResponse so the page body is fully written before the response
    * is handed back.
    */
   @Override
   public void set(Object ret) {
      renderResult(ret);
      _mobTask.returnResponse();
   }

   /**
    * Used for void methods: passing null makes renderResult print the "void" result line.
    */
   public void set() {
      set(null);
   }

   /**
    * A fault takes the same path as a value and is passed to renderMethod as the result object.
    */
   @Override
   public void setException(Exception fault) {
      renderResult(fault);
      _mobTask.returnResponse();
   }

   /**
    * Returns null immediately rather than blocking, because results are delivered only through set
    * and setException.
    */
   @Override
   public Object get() throws ExecutionException, InterruptedException {
      return null;
   }

   public Object get(long timeout, TimeUnit unit) {
      return null;
   }

   public boolean isDone() {
      return false;
   }

   public boolean cancel(boolean mayInterruptIfRunning) {
      return false;
   }

   public boolean isCancelled() {
      return false;
   }

   /**
    * Writes a complete page: PAGE_START, the method page from renderMethod with the value or
    * exception, and then PAGE_END.
    */
   private void renderResult(Object obj) {
      _writer.print(FormatStrings.PAGE_START);
      _mobRenderer.renderMethod(_mObject, _moType, _method, _args, obj, _sessionNonce, _writer);
      // For a null result, such as a call from set(), the page shows "Method Invocation Result:
      // void".
      if (obj == null) {
         _writer.format(FormatStrings.METHOD_RESULT, "void");
      }
      _writer.print(FormatStrings.PAGE_END);
   }
}
