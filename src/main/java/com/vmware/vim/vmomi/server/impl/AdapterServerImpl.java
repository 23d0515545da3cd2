/*
 * Keeps the managed objects served by this endpoint, keyed by their reference value, along with
 * lists of activation validators and response filters, and starts each activation. invoke attaches
 * an ActivationQueueCompletion to the activation and then sends it either straight to the step
 * after validation or through the validation step. The completion's next step is the filter step,
 * or the step after it when no filters are registered. Registry and list changes are synchronized
 * on this instance, while the server GUID and STS certificates are volatile fields. A VMODL
 * context is required at construction.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.util.ServiceObjectUtil;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationResponseFilter;
import com.vmware.vim.vmomi.server.ActivationValidator;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.exception.ExceptionUtil;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdapterServerImpl
   implements AdapterServer
{
   private final Log                        _logger;
   /**
    * Keyed by the managed object reference value, so registering a second object with the same
    * value replaces the first.
    */
   private final HashMap<String, ManagedObject>  _moRegistry;
   private final List<ActivationValidator>  _activationValidators;
   private final List<ActivationResponseFilter> _activationResponseFilters;
   private volatile String                  _guid;
   private volatile List<X509Certificate>   _stsCertificates;

   private final VmodlContext _context;

   public AdapterServerImpl()
   {
      // Uses the context returned by VmodlContext.getContext().
      this(VmodlContext.getContext());
   }

   public AdapterServerImpl(VmodlContext context)
   {
      if (context == null) {
         throw new IllegalArgumentException("VmodlContext parameter is required but null was passsed.");
      }
      _logger = LogFactory.getLog(this.getClass());
      _moRegistry = new HashMap<String, ManagedObject>();
      _activationValidators = new ArrayList<ActivationValidator>();
      _activationResponseFilters = new ArrayList<ActivationResponseFilter>();
      _context = context;
   }

   @Override
   public void invoke(final Activation activation,
                      final ChainedProcessingStep<Activation, Activation> validationStep,
                      final ChainedProcessingStep<Activation, Activation> filterStep)
   {
      // With no response filters, the filter step is bypassed and the completion future feeds its
      // next step directly; the list size is read without holding this instance's lock.
      final ProcessingStep<Activation> postInvocationStep = (_activationResponseFilters.size() == 0) ?
              filterStep.<Activation>getNextStep() :
              filterStep;

      // Attach the completion future to the activation instance
      activation.setFutureArg(new ActivationQueueCompletion(activation, postInvocationStep));

      // The future has to be attached before this branch, because the following steps and the
      // error path reach it through getFutureArg.
      if (_activationValidators.size() == 0) {
         // No validators -- activation OK.
         validationStep.<Activation>getNextStep().process(activation);
      } else {
         // Activation validators to run
         try {
            validationStep.process(activation);
         } catch (Exception ex) {
            // Failed to start the validation step
            if (_logger.isErrorEnabled()) {
               _logger.error("Failed to start activation validation", ex);
            }
            // If the validation step throws while starting, the error is wrapped as an internal
            // fault and delivered through the future, so the activation still completes and its
            // next step still runs.
            activation.getFutureArg().setException(ExceptionUtil.buildFaultForInternalException(ex));
         }
      }
   }

   @Override
   public synchronized void registerManagedObject(ManagedObject mo)
   {
      // The argument is first passed through ServiceObjectUtil.adaptService, and the adapted
      // object is what gets stored and later returned by lookups.
      mo = ServiceObjectUtil.adaptService(mo);
      _moRegistry.put(mo._getRef().getValue(), mo);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public synchronized boolean unregisterManagedObject(ManagedObject mo)
   {
      // Removal goes by reference value alone, so whatever object is stored under that value is
      // removed; the method returns false when nothing was stored.
      ManagedObject obj = _moRegistry.remove(mo._getRef().getValue());
      return (obj != null);
   }

   @Override
   public synchronized ManagedObject lookupManagedObject(String moId)
   {
      return _moRegistry.get(moId);
   }

   @Override
   public synchronized void addActivationValidator(ActivationValidator validator)
   {
      _activationValidators.add(validator);
   }

   @Override
   public synchronized void addActivationResponseFilter(ActivationResponseFilter filter)
   {
      _activationResponseFilters.add(filter);
   }

   /**
    * Adds to the registry without clearing it, unlike the setters for validators and filters,
    * which replace their lists; the nested registerManagedObject calls re-enter the same lock.
    */
   public synchronized void setManagedObjects(List<ManagedObject> mos)
   {
      for (Iterator<ManagedObject> iter = mos.iterator(); iter.hasNext();) {
         registerManagedObject(iter.next());
      }
   }

   @Override
   public synchronized void setActivationValidators(List<ActivationValidator> validators)
   {
      _activationValidators.clear();
      for (Iterator<ActivationValidator> iter = validators.iterator(); iter.hasNext();) {
         addActivationValidator(iter.next());
      }
   }

   @Override
   public List<ActivationValidator> getActivationValidators() {
      // Returns the live internal list without locking, so callers share it with the synchronized
      // mutators.
      return _activationValidators;
   }

   @Override
   public synchronized void setActivationResponseFilters(List<ActivationResponseFilter> filters)
   {
      _activationResponseFilters.clear();
      for (Iterator<ActivationResponseFilter> iter = filters.iterator(); iter.hasNext();) {
         addActivationResponseFilter(iter.next());
      }
   }

   @Override
   public List<ActivationResponseFilter> getActivationResponseFilters() {
      return _activationResponseFilters;
   }

   @Override
   public String getServerGuid()
   {
      return _guid;
   }

   public void setServerGuid(String guid)
   {
      _guid = guid;
   }

   @Override
   public void setSTSCertificates(List<X509Certificate> certificates) {
      // Stores an unmodifiable view of the given list; passing null throws NullPointerException.
      _stsCertificates = Collections.unmodifiableList(certificates);
   }

   @Override
   public List<X509Certificate> getSTSCertificates() {
      return _stsCertificates;
   }

   @Override
   public VmodlContext getVmodlContext() {
      return _context;
   }
}
