package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.session.Session;

/** The Binding interface defines a mechanism to handle/deserialize the body of an
 *  incoming request.
 */
public interface BodyHandler
{
   /**
    * Go through the invocation chain: the activation validator, invoke the target,
    * and the activation response filter
    *
    * @param deserializeInfo The deserializeInfo may contain the following objects:
    *    request context,
    *    the list of requested protocol extension ids,
    *    the managed object reference to the target,
    *    the managed object type to the target,
    *    the managed method that will be invoked on the target
    * @param request The specific request data from the transport
    * @param response The specific response object from the transport
    * @param session The session associated with this request
    * @param step represents what step the method processing is at.
    *    The step is used to signal if a header request processor
    *    or body request processor is invoking this method.
    * @param lastStep represents last step of method invocation.
    *    The step is used to signal if a header request processor
    *    or body request processor is invoking this method.
    * @throws ManagedObjectNotFound iff the target type and mo id
    *    in the deserializeInfo is not found.
    */
   public void handleBody(
      DeserializedRequest deserializeInfo,
      Request request,
      Response response,
      Session session,
      ChainedProcessingStep<Activation, Activation> step,
      ChainedProcessingStep<Activation, Activation> lastStep)
            throws ManagedObjectNotFound;

   /**
    * Returns SOAP Binding implemented by the Body Handler
    */
   public SoapBinding getSoapBinding();

   /**
    * Returns a String with the default supported namespace URI
    */
   public String getSupportedNamespace();

   /**
    * Returns a String containing the Supported VersionUri by this Body Handler
    */
   public String getSupportedVersionUri();
}
