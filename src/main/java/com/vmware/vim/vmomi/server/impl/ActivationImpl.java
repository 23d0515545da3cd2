/*
 * Holds everything needed to run one incoming managed-method call and to carry its outcome back:
 * the target object, method, arguments, session, request and response, and the STS certificates
 * used to check a signed request. The constructor copies the call arguments into an array one slot
 * longer, and setFutureArg and getFutureArg use that last slot for the completion future. A result
 * or fault is stored through setReturnValue or setFault and read later by the code that builds the
 * reply. SAML token lookup validates the raw request body against STS certificates through a
 * signature validator, and per-request objects are kept in a synchronized keyed map.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;
import com.vmware.vim.vmomi.server.security.RequestSignatureValidator;
import com.vmware.vim.vmomi.server.session.Session;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivationImpl implements Activation {

   private VmodlVersion _version;
   private ManagedObject _target;
   private ManagedMethod _method;
   private Object[] _args;
   private Session _session;
   private Request _request;
   private Response _response;
   private Object _returnValue;
   private Exception _fault;
   private List<X509Certificate> _stsCertificates;
   private RequestSignatureValidator _requestSignatureValidator;
   
   // Request specific context objects, stored by key.
   private Map<String, Object> _options =  new HashMap<String, Object>();

   public ActivationImpl(VmodlVersion version, ManagedObject target, ManagedMethod method, Object[] args,
                         Session session, Request request, Response response,
                         List<X509Certificate> stsCertificates,
                         RequestSignatureValidator requestSignatureValidator)
   {
      _version = version;
      _target = target;
      _method = method;
      // The extra trailing slot is reserved for the completion future; for example, two call
      // arguments give an array of length 3 with the future at index 2. A null args array throws
      // NullPointerException here.
      _args = new Object[args.length + 1];
      System.arraycopy(args, 0, _args, 0, args.length);
      _session = session;
      _request = request;
      _response = response;
      _stsCertificates = stsCertificates;
      // When no validator is passed, the instance from RequestSignatureValidator.DefaultFactory is
      // used, so findSamlToken always has a validator to call.
      _requestSignatureValidator = (requestSignatureValidator == null) ? 
		   RequestSignatureValidator.DefaultFactory.getInstance() : requestSignatureValidator;
   }

   @Override
   public VmodlVersion getVersion()
   {
      return _version;
   }

   @Override
   public ManagedObject getTarget()
   {
      return _target;
   }

   @Override
   public ManagedMethod getMethod()
   {
      return _method;
   }

   @Override
   public Object[] getArgs()
   {
      // Returns the internal array itself, including the trailing future slot, so changes made by
      // a caller are seen by getFutureArg and setFutureArg.
      return _args;
   }

   @Override
   public Session getSession()
   {
      return _session;
   }

   @Override
   public Request getRequest()
   {
      return _request;
   }

   @Override
   public Response getResponse()
   {
      return _response;
   }

   @Override
   public Object getReturnValue()
   {
      return _returnValue;
   }

   @Override
   public Exception getFault()
   {
      return _fault;
   }

   @Override
   @SuppressWarnings("unchecked")
   public Future<?> getFutureArg()
   {
      // Reads the last slot, which stays null until setFutureArg has run.
      return (Future<?>) _args[_args.length - 1];
   }

   @Override
   public void setFault(Exception fault)
   {
      _fault = fault;
   }

   @Override
   public void setReturnValue(Object returnValue)
   {
      _returnValue =  returnValue;
   }

   @Override
   public void setFutureArg(Future<?> future)
   {
      _args[_args.length - 1] = future;
   }

   @Override
   public SamlToken findSamlToken(List<X509Certificate> stsCertificates)
      throws InvalidSignatureException, SignatureValidationException
   {
      // Missing certificates are reported as a setup error with IllegalStateException, not as a
      // signature failure.
      if (stsCertificates == null) {
         throw new IllegalStateException("Required STS certificates not set.");
      }
      // The token comes from validating the raw request body against the given certificates; a
      // failed validation surfaces as one of the declared checked exceptions.
      return _requestSignatureValidator.validateMessage(
              _request.getRequestBody(), stsCertificates);
   }

   @Override
   public SamlToken findSamlToken()
      throws InvalidSignatureException, SignatureValidationException
   {
      // Uses the certificates captured at construction, which may be null and then lead to the
      // IllegalStateException above.
      return findSamlToken(_stsCertificates);
   }

   @Override
   public List<X509Certificate> getSTSCertificates() {
      return _stsCertificates;
   }

   /**
    * Put and get are synchronized on this instance because the backing map is a plain HashMap; a
    * second put with the same key replaces the earlier object.
    */
   @Override
   public synchronized void putActivationObject(String key, Object object) {
	   _options.put(key, object);
   }

   @Override
   public synchronized Object getActivationObject(String key) {
	   return _options.get(key);
   }
}
