package com.vmware.vim.vmomi.server;

/** An ActivationValidator can be used to validate the activation before
 * invoking the target. Implementations of this interface must be thread safe.
 */
public interface ActivationValidator
{
   public interface Future
   {
      /** Inform server the ActivationValidator instance completed
       * successfully. Only one of the setValid or setFault method
       * can be called once. Both can be called at most once
       */
      public void setValid();

      /** Inform server the ActivationValidator instance completed
       * but validation failed. Only one of the setValid or setFault method
       * can be called once. Both can be called at most once.
       *
       * @param error detailed reason of the error. It can be null if
       * the validator only acts as an filter, with no validation to do.
       */
      public void setFault(Exception error);

      /** Consumer can use this method to check if the ActivationValidator
       * instance was used. This method must not be called during the
       * validate() callback. i.e. It must be called only when
       * the request is completed. This method always returns false if
       * neither setValid nor setFault is called.
       *
       * @return true if setValid was called and setFault was not called
       */
      public boolean isValid();

      /** Consumer can use this method to get the Exception
       * object set by the ActivationValidator callback.
       * It returns null if setValid was called or if no setFault
       * was called. This method must be called only when the request
       * is completed.
       *
       * @return Exception if setFault was called. Returns null if setFault
       * was not called.
       */
      public Exception getFault();
   }

   /** validate() am activation object which can be controlled by
    * an ActivationValidator object.
    *
    * @param activation provide information of the current activation,
    *        such as target on which a method is invoked, the name of
    *        the invoked method, the request, etc.
    * @param future can be used to notify the server that the validation
    *        processing (continuation on this object)
    *        is completed. A ActivationValidator instance must call
    *        setValid() or setFault() exactly once after the asynchronous
    *        processing is complete. It is acceptable if setValid() or setFault()
    *        is called before the validate() method returns.
    */
   public void validate(Activation activation, Future future);
}
