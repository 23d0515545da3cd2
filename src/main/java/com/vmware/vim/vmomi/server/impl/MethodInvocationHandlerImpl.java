/*
 * Turns calls on a local stub proxy into activations for the adapter server, and answers stub,
 * ManagedObject and Object methods itself. Property getters and managed methods go through
 * doInvoke. doInvoke chooses the future, registers it in the correlator and dispatches, and for
 * synchronous calls blocks until the future completes. The request context is shared by every
 * thread using the stub and guarded by a read/write lock, while the response context is kept per
 * thread. Method constants are resolved once at class load and compared with the invoked method to
 * recognise the calls handled locally.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.ResponseContext;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.exception.InternalException;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.ManagedProperty;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.RequestImpl;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.session.Session;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * {@link java.lang.reflect.InvocationHandler InvocationHandler} used for
 * implementing {@link com.vmware.vim.vmomi.core.Stub Stub} instances.
 * Implemented methods include consumer methods as described in
 * {@link com.vmware.vim.vmomi.core.Stub Stub} interface, methods representing
 * managed object properties, and methods representing managed object methods.
 * Method invocations are composed into {@link com.vmware.vim.vmomi.server.Activation
 * Activation} objects and dispatched through the server stack.
 */
public class MethodInvocationHandlerImpl implements InvocationHandler {

   // Constants ---------------------------------------------------------------

   private static final Object[]           NO_ARGS;
   static {
      // Returned for synchronous calls without arguments, so an activation built here never
      // carries a null argument array.
      NO_ARGS = new Object[] {};
   }

   // Stub methods
   private static final Method             SET_REQ_CTX;
   private static final Method             GET_RESP_CTX;
   private static final Method             GET_MO_CLASS;
   
   // ManagedObject method
   private static final Method             GET_REF;

   // Object methods
   private static final Method             TO_STRING;
   private static final Method             EQUALS;
   private static final Method             HASH_CODE;
   
   static {
      try {
         // If any lookup fails the class cannot be loaded, because the failure is rethrown as
         // ExceptionInInitializerError.
         SET_REQ_CTX = Stub.class.getMethod("_setRequestContext",
                                            RequestContext.class);
         GET_RESP_CTX = Stub.class.getMethod("_getResponseContext");
         GET_MO_CLASS = Stub
            .class
            .getMethod("_getManagedObjectClass");
         GET_REF = ManagedObject.class.getMethod("_getRef");
         TO_STRING = Object.class.getMethod("toString");
         EQUALS = Object.class.getMethod("equals", Object.class);
         HASH_CODE = Object.class.getMethod("hashCode");
      } catch (SecurityException e) {
         throw new ExceptionInInitializerError(e);
      } catch (NoSuchMethodException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   // Members -----------------------------------------------------------------

   // Server dependencies
   private final ManagedObject             _mo;
   /**
    * Maps invoked Java methods to managed properties and methods. Anything it does not recognise
    * falls through to the built-in checks in invoke.
    */
   private final ManagedObjectType         _moType;
   private final VmodlVersion              _version;
   private final Session                   _session;
   private final AdapterServer             _adapterServer;
   /**
    * Raw type. Each call stores its own future under a new request correlator, so parallel calls
    * on one stub never share an entry.
    */
   private final Correlator                _correlator;
   private final ChainedProcessingStep<Activation, Activation>  _validationStep;
   private final ChainedProcessingStep<Activation, Activation>  _filterStep;

   // Stub state
   private RequestContext                  _requestContext;
   /**
    * Created lazily and marked volatile, so the double-checked creation in initResponseContextProp
    * is published to all threads. The shared request context above is written only while the write
    * lock is held.
    */
   private volatile ThreadLocal<ResponseContext>  _responseContext;
   /**
    * Every call into invoke takes the read lock; the write lock is taken only while setting the
    * request context.
    */
   private final ReentrantReadWriteLock    _stateLock;

   // Constructors ------------------------------------------------------------

   public MethodInvocationHandlerImpl(ManagedObject mo, //
                                      ManagedObjectType moType, //
                                      VmodlVersion version, //
                                      Session session, //
                                      AdapterServer adapterServer, //
                                      Correlator correlator,
                                      ChainedProcessingStep<Activation, Activation> validationStep,
                                      ChainedProcessingStep<Activation, Activation> filterStep) {
      // Server dependencies
      _mo = mo;
      _moType = moType;
      _version = version;
      _session = session;
      _adapterServer = adapterServer;
      _correlator = correlator;
      _validationStep = validationStep;
      _filterStep = filterStep;
      
      // Stub state
      _stateLock = new ReentrantReadWriteLock();
   }

   // InvocationHandler Implementation ----------------------------------------

   /**
    * Invokes a Managed Method, handles consumer methods, or returns a Managed
    * Object Property.
    *
    * Method Invocation
    * -----------------
    *
    * Method invocation is handled in
    * {@link #doInvoke(ManagedMethod, Object[])}. The logic consists of
    * establishing synchronous or asynchronous invocation mode, resolving a
    * Future object which will either hold the return value of this call, or
    * a fault ({@link #resolveFuture(Object[], boolean)}), resolving the actual
    * arguments ({@link #resolveArgs(Object[], boolean)}), creating an
    * {@link com.vmware.vim.vmomi.server.Activation Activation} object
    * representing all the invocation contextual information, dispatching it
    * through the {@link AdapterServer}, and, in synchronous mode, returning
    * the result.
    *
    * <i>Multiple threads</i> can invoke the same method in parallel. All the
    * call related data are stored in local variables and the
    * {@link com.vmware.vim.vmomi.server.impl.Correlator Correlator}.
    *
    * Property Getters
    * ----------------
    *
    * Property getters are dispatched through their accessor method in the
    * same way as VMODL methods.
    *
    * Locking for consumer methods
    * ----------------------------
    *
    * A Read/Write lock avoids setting the request context while a method is
    * being invoked. Method invocations take the Read lock, so multiple threads
    * can invoke methods at the same time; setting the request context
    * upgrades to the Write lock. The response context is kept per thread.
    */
   @Override
   public Object invoke(Object proxy, Method method, Object[] args) //
      throws Throwable {
      // For synchronous calls the read lock stays held while waiting for the result. Setting a
      // request context therefore waits until every in-flight call on this stub has returned.
      _stateLock.readLock().lock();
      try {
         // Check ManagedProperty methods
         ManagedProperty moProp = _moType.getManagedProperty(method);
         // Properties are checked before methods, so a Java method that maps to a property is
         // always served through the property's accessor.
         if (moProp != null) {
            return doInvoke(moProp.getAccessor(), args);
         }
   
         // Check ManagedMethods
         ManagedMethod moMethod = _moType.getMethod(method);
         if (moMethod != null) {
            return doInvoke(moMethod, args);
         }
   
         // Check Stub methods
         if (SET_REQ_CTX.equals(method)) {
            // The write lock keeps other calls from reading the request context while it changes.
            // The finally block releases whichever lock this thread ends up holding.
            upgradeToWriteLock();
            setRequestContext((RequestContext)args[0]);
            return null;
         } else if (GET_RESP_CTX.equals(method)) {
            return getResponseContext();
         } else if (GET_MO_CLASS.equals(method)) {
            return getManagedObjectClass();
         }
   
         // Check ManagedObject methods
         if (GET_REF.equals(method)) {
            return _mo._getRef();
         }
   
         // Finally check Object methods
         if (TO_STRING.equals(method)) {
            return "LocalStub: moRef = (" + _mo._getRef() + ")";
         } else if (EQUALS.equals(method)) {
            // Equality is proxy identity, so two stubs for the same reference are never equal.
            return proxy == args[0];
         } else if (HASH_CODE.equals(method)) {
            // Uses the handler's identity hash, which matches identity equality because each stub
            // from createStub has its own handler.
            return hashCode();
         }
   
         // Give up
         throw new IllegalArgumentException(String.format("Cannot invoke method '%1$s' on Managed Object '%2$s'",
                                                          method.getName(),
                                                          _moType));
      } catch (Exception e) {
         // Rethrow runtime and declared exceptions, wrap everything else in
         // an InternalException.
         if (RuntimeException.class.isInstance(e)) {
            throw e;
         }
         // A checked exception is rethrown only when the interface method declares a matching
         // type; any other checked exception is wrapped in an InternalException. Errors and other
         // throwables from doInvoke are not caught here and propagate as they are.
         Class<?>[] declaredExceptions = method.getExceptionTypes();
         for (Class<?> ex : declaredExceptions) {
            if (ex.isInstance(e)) {
               throw e;
            }
         }
         throw new InternalException(String.format("Managed Object '%1$s' thrown unexpected exception '%2$s' when invoking method '%3$s'",
                                                   _moType.getTypeName(),
                                                   e.getClass().getName(),
                                                   method.getName()), e);
      } finally {
         // The check is needed because a SET_REQ_CTX call swapped the read lock for the write
         // lock. Unlocking a lock this thread does not hold would throw
         // IllegalMonitorStateException.
         if (_stateLock.isWriteLockedByCurrentThread()) {
            _stateLock.writeLock().unlock();
         } else {
            _stateLock.readLock().unlock();
         }
      }
   }
   
   /**
    * ReentrantReadWriteLock cannot upgrade a held read lock, so the read lock is released first.
    * Requesting the write lock while still reading would block this thread forever. Another writer
    * may take the lock in the gap between the two steps.
    */
   private void upgradeToWriteLock() {
      _stateLock.readLock().unlock();
      _stateLock.writeLock().lock();
   }

   // Implemented Methods -----------------------------------------------------

   @SuppressWarnings({"rawtypes", "unchecked"})
   private Object doInvoke(ManagedMethod method, Object[] args) //
      throws Throwable {
      // Mode and future are resolved from the raw arguments before the future is stripped from
      // them. For example, args [a, b, f] with f a Future gives async true, future f and args [a,
      // b].
      boolean async = resolveAsyncMode(args);
      Future<Object> future = resolveFuture(args, async);
      args = resolveArgs(args, async);
      
      // Clears this thread's previous response context, so a failed or asynchronous call never
      // leaves an older context visible.
      setResponseContext(null);
      RequestImpl request = new RequestImpl();
      // The stub's current request context is copied into the request while the read lock is held,
      // so it cannot change during this call.
      request.setRequestContext(_requestContext);
      ResponseImpl response = new ResponseImpl(request.getCorrelator());
      Activation activation = new ActivationImpl(_version, _mo, method,
                                                 args, _session, request,
                                                 response, null, null);
      // Registration must come before dispatch so the future is found however quickly the
      // activation completes.
      _correlator.put(activation.getRequest().getCorrelator(), future);
      _adapterServer.invoke(activation, _validationStep, _filterStep);
      if (async) {
         // Asynchronous callers get the outcome only through their own future; this method always
         // returns null for them.
         return null;
      } else {
         try {
            // Blocks on the BlockingFuture until the activation completes. The response context is
            // recorded for this thread only when a value comes back.
            Object ret = future.get();
            setResponseContext(response.getResponseContext());
            return ret;
         } catch (ExecutionException e) {
            // Unwraps the fault so the caller sees the exception the call produced. invoke then
            // rethrows it or wraps it, depending on the method's declared exceptions.
            throw e.getCause();
         }
      }
   }

   // Consumer Method Implementations -----------------------------------------

   private void setRequestContext(RequestContext context) {
      _requestContext = context;
   }

   private ResponseContext getResponseContext() {
      initResponseContextProp();
      return _responseContext.get();
   }

   private Class<? extends ManagedObject> getManagedObjectClass() {
      return _moType.getTypeClass();
   }

   // Helpers -----------------------------------------------------------------

   private void setResponseContext(ResponseContext context) {
      initResponseContextProp();
      _responseContext.set(context);
   }
   
   private void initResponseContextProp() {
      // Double-checked creation: the volatile read avoids locking once the ThreadLocal exists, and
      // the synchronized recheck ensures only one is ever created.
      if (null == _responseContext) {
         synchronized (this) {
            if (null == _responseContext) {
               _responseContext = new ThreadLocal<ResponseContext>();
            }
         }
      }
   }

   private static boolean resolveAsyncMode(Object[] args) {
      // A null or empty argument array is always synchronous; only a Future in the last position
      // selects async mode.
      return args != null && args.length > 0 &&
             args[args.length - 1] instanceof Future;
   }

   @SuppressWarnings("unchecked")
   private static Future<Object> resolveFuture(Object[] args, boolean async) {
      return async ? (Future<Object>)args[args.length - 1] :
                     new BlockingFuture<Object>();
   }

   private static Object[] resolveArgs(Object[] args, boolean async) {
      if (async) {
         // Drops the trailing Future. Async mode guarantees at least one element, so the copy
         // length is never negative.
         Object[] noFuture = new Object[args.length - 1];
         System.arraycopy(args, 0, noFuture, 0, noFuture.length);
         return noFuture;
      } else {
         if (args == null) {
            // The null a proxy passes for a method without parameters becomes the shared empty
            // array.
            return NO_ARGS;
         } else {
            return args;
         }
      }
   }
}
