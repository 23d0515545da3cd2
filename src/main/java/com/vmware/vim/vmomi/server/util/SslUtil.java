package com.vmware.vim.vmomi.server.util;

import com.vmware.vim.vmomi.server.common.impl.ThumbprintTrustManager;

import java.security.cert.X509Certificate;

import org.apache.catalina.Globals;
import org.apache.catalina.connector.Request;

/**
 * SSL helpers for the Tomcat connectors.
 */
public class SslUtil {
   /**
    * Request attribute holding a Boolean: whether the client certificate chain of the request
    * was trusted by the trust managers of the connector. Set only for requests that carry a chain.
    */
   public static final String CERT_TRUSTED_ATTRIBUTE =
         "com.vmware.vim.vmomi.server.certificateTrusted";

   private SslUtil() {
   }

   /**
    * Sets {@link #CERT_TRUSTED_ATTRIBUTE} on a request that carries a client certificate chain.
    *
    * @param trustManager the trust manager of the request's connector; null does nothing
    */
   public static void addCertTrustedAttribute(Request request,
                                              ThumbprintTrustManager trustManager) {
      if (trustManager == null) {
         return;
      }
      X509Certificate[] chain = (X509Certificate[]) request.getAttribute(Globals.CERTIFICATES_ATTR);
      if (chain != null && chain.length > 0) {
         request.setAttribute(CERT_TRUSTED_ATTRIBUTE, trustManager.isTrusted(chain));
      }
   }
}
