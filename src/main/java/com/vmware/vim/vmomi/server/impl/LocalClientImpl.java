/*
 * Lets in-process code call managed objects through the adapter server. createStub returns a
 * dynamic proxy whose calls MethodInvocationHandlerImpl turns into activations, while invoke
 * builds a single activation for a future the caller supplies. Both paths store the caller's
 * future in the correlator under the request correlator. They then hand the activation to the
 * adapter server together with the validation and filter steps. Lifecycle calls go to a private
 * BasicLifecycleManager and never touch the adapter server or the steps.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.common.LifecycleListener;
import com.vmware.vim.vmomi.core.common.LifecycleManager;
import com.vmware.vim.vmomi.core.common.impl.BasicLifecycleManager;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.LocalClient;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.impl.RequestImpl;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.session.Session;

import java.lang.reflect.Proxy;
import java.util.List;

public class LocalClientImpl implements LocalClient, LifecycleManager {

   // Members -----------------------------------------------------------------

   private final AdapterServer                                  _adapterServer;
   /**
    * Shared with every stub created here. invoke stores each caller's future in it, keyed by the
    * new request correlator. It is used as a raw type, so futures of any result type fit.
    */
   private final Correlator                                     _correlator;
   /**
    * The validation and filter steps are passed unchanged to every adapter server call and to
    * every stub.
    */
   private final ChainedProcessingStep<Activation, Activation>  _validationStep;
   private final ChainedProcessingStep<Activation, Activation>  _filterStep;

   /**
    * Listeners and shutdown state live only in this manager; nothing else in the class reads them.
    */
   private final LifecycleManager                               _lifecycleManager =
                                                                                  new BasicLifecycleManager();

   // Constructors ------------------------------------------------------------

   public LocalClientImpl(AdapterServer adapterServer,
                          Correlator correlator,
                          ChainedProcessingStep<Activation, Activation> validationStep,
                          ChainedProcessingStep<Activation, Activation> filterStep) {
      _adapterServer = adapterServer;
      _correlator = correlator;
      _validationStep = validationStep;
      _filterStep = filterStep;
   }

   // LocalClient Implementation ----------------------------------------------

   @SuppressWarnings("unchecked")
   @Override
   public <T> T createStub(Class<T> type,
                           ManagedObjectReference ref,
                           VmodlVersion version,
                           Session session) {
      // Only the reference value is used for the lookup. An unknown value fails with
      // IllegalArgumentException before the type is looked up.
      ManagedObject mo = _adapterServer.lookupManagedObject(ref.getValue());
      if (mo == null) {
         throw new IllegalArgumentException("Can't find a ManagedObject for reference " +
                                            ref);
      }
      // The type is resolved from the requested Java interface, not from the object found. The
      // stub therefore exposes the methods and properties of the requested type.
      ManagedObjectType moType =
                                 (ManagedObjectType) _adapterServer
                                    .getVmodlContext()
                                    .getVmodlTypeMap()
                                    .getVmodlType(type);
      if (moType == null) {
         throw new IllegalArgumentException("Can't find ManagedObject type for class " +
                                            type.getName());
      }
      // The proxy implements both the requested interface and Stub, and its class is defined in
      // the thread context class loader. Each stub gets its own handler, which holds this client's
      // dependencies and its own request context state.
      return type
         .cast(Proxy.newProxyInstance(Thread.currentThread()
                                            .getContextClassLoader(),
                                      new Class[] { type,
                                                    Stub.class },
                                      new MethodInvocationHandlerImpl(
                                                                      mo,
                                                                      moType,
                                                                      version,
                                                                      session,
                                                                      _adapterServer,
                                                                      _correlator,
                                                                      _validationStep,
                                                                      _filterStep)));
   }

   @SuppressWarnings({"rawtypes", "unchecked"})
   @Override
   public void invoke(ManagedObject target, //
                      ManagedMethod method, Object[] args, //
                      VmodlVersion version, Session session, //
                      Future future) {
      // A fresh request supplies a new correlator. The response is built with that same
      // correlator, so completion can match the outcome back to the stored future.
      RequestImpl request = new RequestImpl();
      Activation activation =
                              new ActivationImpl(version, target, method, args,
                                                 session, request,
                                                 new ResponseImpl(
                                                                  request
                                                                     .getCorrelator()),
                                                 null, null);
      // The future is registered before dispatch so that it already exists when the activation
      // completes, even if completion runs on another thread before this method returns.
      _correlator.put(activation.getRequest().getCorrelator(), future);
      // Nothing is awaited after this call; the result or fault reaches the caller only through
      // the future.
      _adapterServer.invoke(activation, _validationStep,
                            _filterStep);
   }

   @Override
   public void shutdown() {
      _lifecycleManager.shutdown();
   }

   @Override
   public void addLifecycleListener(LifecycleListener lifecycleListener) {
      _lifecycleManager.addLifecycleListener(lifecycleListener);
   }

   @Override
   public void setLifecycleListeners(List<LifecycleListener> lifecycleListeners) {
      _lifecycleManager.setLifecycleListeners(lifecycleListeners);
   }

   @Override
   public void shutdownNow() {
      _lifecycleManager.shutdownNow();
   }
}
