package com.vmware.vim.vmomi.server.http.impl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * A server-side trust manager that accepts every client certificate chain. The servers use it
 * for an endpoint that trusts all clients.
 */
public class AcceptAllClientsTrustManager implements X509TrustManager {
   @Override
   public void checkClientTrusted(X509Certificate[] chain, String authType) {
   }

   @Override
   public void checkServerTrusted(X509Certificate[] chain, String authType)
         throws CertificateException {
      throw new CertificateException("Only client certificates are accepted");
   }

   /**
    * No issuers are named, so that a client sends its certificate whoever signed it.
    */
   @Override
   public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
   }
}
