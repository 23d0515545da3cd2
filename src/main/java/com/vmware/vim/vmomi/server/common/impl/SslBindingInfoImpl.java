/*
 * Adds the client's certificate chain to the TCP binding data and derives a thumbprint from the
 * first certificate in the chain through SslUtil. The thumbprint is cached together with the
 * algorithm used. Repeated calls with the same algorithm reuse it, and a different algorithm
 * recomputes and replaces it.
 */
package com.vmware.vim.vmomi.server.common.impl;

import com.vmware.vim.vmomi.core.impl.SslUtil;
import com.vmware.vim.vmomi.server.common.SslBindingInfo;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class SslBindingInfoImpl extends TcpBindingInfoImpl implements SslBindingInfo
{
   private X509Certificate[] _certificateChain;
   private String _thumbprint;
   private String _thumbprintAlgorithm;

   public SslBindingInfoImpl(X509Certificate[] certificateChain)
   {
      _certificateChain = certificateChain;
   }

   @Deprecated
   public SslBindingInfoImpl(X509Certificate[] certificateChain, Boolean isTrusted)
   {
      this(certificateChain);
   }

   @Override
   public X509Certificate[] getClientCertificateChain()
   {
      return _certificateChain;
   }

   @Override
   public void setClientCertificate(X509Certificate[] certificateChain)
   {
      _certificateChain = certificateChain;
   }

   @Override
   public String getThumbprint() throws CertificateEncodingException,
   NoSuchAlgorithmException
   {
      // SHA-1 is the digest used when none is named.
      return getThumbprint("SHA-1");
   }

   /*
    * Gets the thumbprint for this connection's client certificate.
    * The thumbprint is computed using the given digest algorithm.
    *
    * @return The client certificate thumbprint or null if no client certificate is available.
    *
    * @throws NoSuchAlgorithmException
    * @throws CertificateEncodingException
    */
   @Override
   public String getThumbprint(String digestAlgorithm) throws CertificateEncodingException,
      NoSuchAlgorithmException
   {
      // Recomputes when nothing is cached or when the cached value was made with another
      // algorithm. The null check short-circuits, so the algorithm field is never read while
      // unset. With a null or empty chain, nothing is computed and whatever is cached is returned,
      // which is null if nothing was.
      if ((null == _thumbprint || !_thumbprintAlgorithm.equals(digestAlgorithm))
            && (null != _certificateChain) && (_certificateChain.length > 0))
      {
         _thumbprint = SslUtil.computeCertificateThumbprint(_certificateChain[0], digestAlgorithm);
         _thumbprintAlgorithm = digestAlgorithm;
      }

      return _thumbprint;
   }
}
