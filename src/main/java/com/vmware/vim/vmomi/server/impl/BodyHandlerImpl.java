/*
 * Handles the body of a deserialized SOAP request for one VMODL version. It looks up the target
 * managed object in the adapter server, wraps the call in an ActivationImpl and hands it to the
 * adapter server's invoke together with the validation and completion steps. The constructor
 * builds a SOAP binding for the version and derives the namespace and version URI strings that
 * callers read back. An unknown object id ends the request with a ManagedObjectNotFound fault
 * before any activation is created.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.BodyHandler;
import com.vmware.vim.vmomi.server.DeserializedRequest;
import com.vmware.vim.vmomi.server.SoapBinding;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.security.RequestSignatureValidator;
import com.vmware.vim.vmomi.server.session.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BodyHandlerImpl
   implements BodyHandler
{
   private Log               _logger = LogFactory.getLog(this.getClass());
   private VmodlVersion      _version;
   private AdapterServer     _adapterServer;
   private String            _supportedVersionUri;
   private String            _supportedNamespace;
   private VmodlContext      _vmodlContext;
   private SoapBinding       _soapBinding;
   private final RequestSignatureValidator _requestSignatureValidator;

   public BodyHandlerImpl(VmodlVersion version, AdapterServer adapterServer, VmodlContext vmodlContext, RequestSignatureValidator requestSignatureValidator)
   {
      _version = version;
      _adapterServer = adapterServer;
      _vmodlContext = vmodlContext;
      // One binding is built per handler, for the given version and context.
      _soapBinding = new SoapBindingImpl(_version, _vmodlContext);
      _requestSignatureValidator = requestSignatureValidator;

      String versionId = version.getVersionId();
      String wsdlNamespace = version.getNamespace();

      // The version URI is set only when the version has a non-empty id; for example, namespace
      // "ns" and id "1" give "urn:ns/1". Otherwise the URI stays null.
      if (versionId != null && versionId.length() > 0) {
         _supportedVersionUri = String.format("%1$s%2$s/%3$s", "urn:", wsdlNamespace, versionId);
      }
      // The namespace likewise stays null when the version's namespace is null or empty.
      if (wsdlNamespace != null && wsdlNamespace.length() > 0) {
         _supportedNamespace = "urn:" + wsdlNamespace;
      }
      if (_logger.isDebugEnabled()) {
         _logger.debug(String.format("supportedVersionURI: '%1$s', supportedNamespace: '%2$s'", _supportedVersionUri, _supportedNamespace));
      }
   }

   public BodyHandlerImpl(VmodlVersion version, AdapterServer adapterServer, VmodlContext vmodlContext)
   {
      // Passing a null validator makes every ActivationImpl created here fall back to the default
      // validator.
      this(version, adapterServer, vmodlContext, null);
   }

   @Override
   public void handleBody(DeserializedRequest deserializedRequest,
                          Request request,
                          Response response,
                          Session session,
                          ChainedProcessingStep<Activation, Activation> nextStep,
                          ChainedProcessingStep<Activation, Activation> completionStep)
      throws ManagedObjectNotFound
   {
      //Lookup target object
      String moId = deserializedRequest.getMoId();
      ManagedObject mo = _adapterServer.lookupManagedObject(moId);
      // The fault carries a reference built from the requested type, the id and this server's
      // GUID, so the caller can see which object was missing.
      if (mo == null) {
         ManagedObjectReference moRef = new ManagedObjectReference(deserializedRequest.getMoType(), moId, _adapterServer.getServerGuid());

         ManagedObjectNotFound monf = new ManagedObjectNotFound();
         monf.setMessage(String.format("Managed object of type '%1$s' with id '%2$s' not found", deserializedRequest.getMoType(), moId));
         monf.setObj(moRef);
         throw monf;
      }

      // The STS certificates are read from the adapter server on each request, so a later
      // setSTSCertificates call applies to new activations.
      Activation activation = new ActivationImpl(_version, mo, deserializedRequest.getManagedMethod(), deserializedRequest.getArgs(),
                                                 session, request, response,
                                                 _adapterServer.getSTSCertificates(), //Save certs on activation object
                                                 _requestSignatureValidator);

      // nextStep is passed as the validation step and completionStep as the filter step.
      _adapterServer.invoke(activation, nextStep, completionStep);
   }

   @Override
   public SoapBinding getSoapBinding()
   {
      return _soapBinding;
   }

   @Override
   public String getSupportedNamespace()
   {
      return _supportedNamespace;
   }

   @Override
   public String getSupportedVersionUri()
   {
      return _supportedVersionUri;
   }
}
