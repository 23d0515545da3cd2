/*
 * Presents a chain of synchronous Validator checks through the asynchronous ActivationValidator
 * interface. validate calls each non-null validator in list order, reports the first exception
 * returned as the future's fault, and marks the future valid when none is returned.
 * ActivationValidatorAdapter works the other way: it wraps an asynchronous ActivationValidator as
 * a Validator by blocking on a BlockingValidatorFuture until the future is set.
 */
package com.vmware.vim.vmomi.server.util;

import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ActivationValidator;

import java.util.ArrayList;
import java.util.List;

public class SyncActivationValidator implements ActivationValidator {

   /**
    * Returns null to pass the activation, or the exception to report as its fault.
    */
   public static interface Validator {
      public Exception validate(Activation activation);
   }
   
   public static class ActivationValidatorAdapter implements Validator {
      
      ActivationValidator _activationValidator;
      public ActivationValidatorAdapter(ActivationValidator activationValidator) {
         _activationValidator = activationValidator;
      }
      
      @Override
   public Exception validate(Activation activation) {
         // Blocks the calling thread until the wrapped validator calls setFault or setValid,
         // possibly from another thread. If it calls neither, this call never returns.
         Future future = new BlockingValidatorFuture();
         _activationValidator.validate(activation, future);
         return future.getFault();
      }
   }
   
   /**
    * A one-shot result holder. doSet and awaitCompletion synchronize on the instance, so a result
    * set on one thread is visible to the thread waiting for it.
    */
   static class BlockingValidatorFuture implements Future {
      private boolean    _isSet;
      private Exception  _fault;
      
      @Override
      public Exception getFault() {
         awaitCompletion();
         return _fault;
      }
      
      @Override
      public boolean isValid() {
         awaitCompletion();
         return _fault == null;
      }

      @Override
      public void setFault(Exception fault) {
         // Null is rejected because isValid treats a null _fault as success.
         if (fault == null) {
            throw new IllegalArgumentException("fault must not be null");
         }

         doSet(fault);
      }

      @Override
      public void setValid() {
         doSet(null);
      }

      private synchronized void doSet(Exception fault) {
         // A second setValid or setFault throws, so the first result can never be replaced.
         if (_isSet) {
            throw new IllegalStateException("Future is already set");
         }

         _isSet = true;
         _fault = fault;

         notify();
      }
      
      private synchronized void awaitCompletion() {
         // The loop re-checks _isSet after every wakeup. Interrupts are caught and the wait
         // continues, so only a set result ends it.
         while (!_isSet) {
            try {
               wait();
            } catch (InterruptedException ex) {
               // ignore
            }
         }
      }
   }

   private List<Validator> _validators;

   /**
    * The list is stored by reference, and addValidator appends to it.
    */
   public SyncActivationValidator(List<Validator> validators) {
      if (validators == null) {
         throw new IllegalArgumentException("validators should not be null");
      }
      _validators = validators;
   }
   
   public SyncActivationValidator() {
      this(new ArrayList<Validator>());
   }
   
   public void addValidator(Validator validator) {
      _validators.add(validator);
   }

   public void setValidators(List<Validator> validators) {
      if (validators == null) {
         throw new IllegalArgumentException("validators should not be null");
      }
      _validators = validators;
   }

   public List<Validator> getValidators() {
      return _validators;
   }

   @Override
   public void validate(Activation activation, Future future) {
      // Stops at the first fault, so the validators after it are not called for this activation.
      for (Validator validator : _validators) {
         if (validator == null) {
            continue;
         }

         Exception e = validator.validate(activation);

         if (e != null) {
            future.setFault(e);
            return;
         }
      }
      future.setValid();
   }
}
