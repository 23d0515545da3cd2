package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;
import com.vmware.vim.vmomi.server.session.Session;

import java.security.cert.X509Certificate;
import java.util.List;

/** An Activation object is used to represent the current activation of a web request
 *  for details related to a particular request. An activation is passed throughout
 *  the web service stack.
 */
public interface Activation
{
   public VmodlVersion getVersion();

   public ManagedObject getTarget();

   public ManagedMethod getMethod();

   public Object[] getArgs();

   public Session getSession();

   public Request getRequest();

   public Response getResponse();

   public Object getReturnValue();

   public void setReturnValue(Object returnValue);

   /** Get fault raised by an activation filter. Filters are invoked even if
    * a fault has occurred for another activation. Therefore, the fault in this activation
    * might be from the method invocation or from another (chained) activation filter.
    */
   public Exception getFault();

   public void setFault(Exception fault);

   public Future<?> getFutureArg();

   public void setFutureArg(Future<?> futureArg);

   /** Find a valid SAML assertion for an activation.
    *
    *  @param sigCerts certificates by which the SAML assertion can be signed
    *
    *  @return a valid samlToken instance
    */
   public SamlToken findSamlToken(List<X509Certificate> sigCerts)
         throws InvalidSignatureException, SignatureValidationException;

   /** This method is identical to calling findSamlToken(List) with
    * the certificates returned by getSTSCertificates()
    */
   public SamlToken findSamlToken() throws InvalidSignatureException, SignatureValidationException;

   /** Get a list of certificate objects which was configured to be used for the
    * validation of signed SAML assertions which were issued by the SSO server.
    */
   public List<X509Certificate> getSTSCertificates();

   public void putActivationObject(String key, Object value);

   public Object getActivationObject(String key);
}
