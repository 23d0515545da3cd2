package com.vmware.vim.vmomi.server.common;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Contains client information that is relevat only for SSL binding type.
 * There can be multiple SSL specific transports, one example is websocket over SSL.
 *
 * @see {@link Request#getBindingInfo()}
 */
public interface SslBindingInfo extends TcpBindingInfo {
   public X509Certificate[] getClientCertificateChain();
   public void setClientCertificate(X509Certificate[] certificateChain);
   public String getThumbprint() throws CertificateEncodingException, NoSuchAlgorithmException;
   public String getThumbprint(String digestAlgorithm) throws CertificateEncodingException, NoSuchAlgorithmException;
}
