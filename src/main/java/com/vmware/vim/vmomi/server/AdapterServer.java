package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;

import java.security.cert.X509Certificate;
import java.util.List;

/** The Server object abstracts the application container. It is used by
 * protocol bindings to register and lookup managed objects.
 */
public interface AdapterServer
{
   /** Invoke the actual managed object given an Activation object.
    *
    * @param activation Activation representing current activation
    * @param step represents what step the method processing is at.
    *    The step is used to signal if a header request processor
    *    or body request processor is invoking this method.
    * @param lastStep represents last step of method invocation.
    *    The step is used to signal if a header request processor
    *    or body request processor is invoking this method.
    */
   public void invoke(
      Activation activation,
      ChainedProcessingStep<Activation, Activation> step,
      ChainedProcessingStep<Activation, Activation> lastStep);

   /** Register a dynamic object with the server before any
    *  methods can be invoked on the object.
    */
   public void registerManagedObject(ManagedObject dynObject);

   /** Unregister a dynamic object; no one can invoke on this object anymore. */
   public boolean unregisterManagedObject(ManagedObject dynObject);

   /** Find a dynamic object instance with the supplied moId */
   public ManagedObject lookupManagedObject(String moId);

   /**
    * Add an ActivationValidator instance to the server which can
    * be used to validate an activation before invoking the target.
    * Implementations of ActivationValidator must be thread safe.
    *
    * @param validator ActivationValidator can be used to validate the activation.
    *
    * @throws UnsupportedOperationException if the binding implementation does not
    * support the functionality
    */
   public void addActivationValidator(ActivationValidator validator);

   /**
    * Set activation validators or override validators already registered
    * If set to null, all validators will be removed
    *
    * @throws UnsupportedOperationException if the binding implementation does not
    * support the functionality
    */
   public void setActivationValidators(List<ActivationValidator> validators);

   /**
    * Gets an unmodifiable list of activation validators being used by this server.
    *
    * @return unmodifiable validator list. Callers can iterate through the list,
    * but cannot modify the list contents.
    */
   public List<ActivationValidator> getActivationValidators();

   /**
    * Add ActivationResponseFilter to the server.
    *
    * @throws UnsupportedOperationException if in soap handlers that does
    * not implement this API.
    */
   public void addActivationResponseFilter(ActivationResponseFilter filter);

   /**
    * Set Activation Response Filters.
    *
    * @throws UnsupportedOperationException if in soap handlers that does
    * not implement this API.
    */
   public void setActivationResponseFilters(List<ActivationResponseFilter> filters);

   /**
    * Gets an unmodifiable list of activation response filters being used by this server.
    *
    * @return unmodifiable filter list. Callers can iterate through the list,
    * but cannot modify the list contents.
    */
   public List<ActivationResponseFilter> getActivationResponseFilters();

   /** Returns a GUID identifying this server. */
   public String getServerGuid();

   /** Inject the List of SSO STS signing certificates to be used with method activations
    * for vsphere service to validate the tokens authorizing the access.
    *
    * @param stsCerts list of certificates to be used with method activations
    * for vsphere service
    *
    * @throws UnsupportedOperationException if in handlers that does
    * not support SSO
    */
   public void setSTSCertificates(List<X509Certificate> stsCerts);

   /** Return the injected list of SSO STS signing certificates to be used with method activations
    * for vsphere service to validate the tokens authorizing the access.
    *
    * @return certificate list to be used to verify SSO STS tokens or null
    *
    * @throws UnsupportedOperationException if in handlers that does
    * not support SSO
    */
   public List<X509Certificate> getSTSCertificates();

   public VmodlContext getVmodlContext();
}
