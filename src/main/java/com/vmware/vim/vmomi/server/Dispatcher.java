package com.vmware.vim.vmomi.server;

import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.exception.UnsupportedVersionException;

/** A Dispatcher is responsible for finding a ManagedObject based on
 * the incoming message header and the message target. Upon finding
 * the target object, the dispatcher requests the server
 * to invoke a particular method with the given parameters on the object.
 */
public interface Dispatcher
{
   /** Add a binding and versionUri for a namespace */
   public void addVersionUriHandler(String namespace, BodyHandler handler);

   /** Add the default version Body handler to dispatch to for a specific
    * namespace.  The default handler is added to the dispatcher
    * if a Body Handler for the specified namespace and (optional)
    * versionUri has not been added to the dispatcher.
    */
   public void addDefaultVersionUriHandler(String namespace, BodyHandler handler);

   /** Add a Namespace->BodyHandler mapping not associated with a specific VersionUri */
   public void addNamespaceHandler(String namespace, BodyHandler handler);

   /**
    * Adds a body handler to this dispatcher.
    */
   public void addBodyHandler(BodyHandler binding);

   /** Find a Body handler for a certain ns and versionUri.
    * If versionUri is null, find a handler for this namespace from either
    * the default -> Handler or the ns -> Handler mapping  */
   public BodyHandler findBodyHandler(String ns, String versionUri, String soapAction) throws UnsupportedVersionException;

   /**
    * This method is called when a new request comes to proto binding layer.
    * <code>request</code> contains the (deserialized) header. This method should
    * extract the body and find/invoke the target object and method.
    * It should also marshall the response back to the response stream.
    *
    * @param request Request object containing the request stream
    * @param step represents what step the header processing is at.
    * @param lastStep represents last step of header processing.
    */
   public void dispatch(
      Request request,
      ChainedProcessingStep<Activation, Activation> step,
      ChainedProcessingStep<Activation, Activation> lastStep);
}
