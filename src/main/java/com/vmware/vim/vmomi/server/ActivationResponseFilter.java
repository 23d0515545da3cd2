package com.vmware.vim.vmomi.server;

/** The ActivationResponseFilter interface is used to modify a response in every activation.
 * A new filter can be added to a server using addActivationResponseFilter.
 */
public interface ActivationResponseFilter
{
   interface Future {
      void setDone();
   }

   /** Process the activation response.
    *
    * @param activation provide information of the current activation,
    *        such as target on which a method is invoked, the name of
    *        the invoked method, the request, etc.
    * @param future can be used to notify the server that the response
    *        processing (continuation on this object)
    *        is completed. A ActivationResponseFilter instance must call
    *        setDone() exactly once after the asynchronous processing is
    *        complete. It is acceptable if setDone() is called before
    *        the filter() method returns.
    */
   public void filter(Activation activation, Future future);
}
