package com.vmware.vim.vmomi.server.common.impl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An {@link X509TrustManager} that lets every client certificate chain through the SSL
 * handshake, so that the client can be judged later by the thumbprint of its certificate, and
 * records the chains that the wrapped trust managers accepted. {@link #isTrusted} tells whether
 * the chain of a connection was one of them. Server chains are checked by the wrapped managers.
 */
public class ThumbprintTrustManager implements X509TrustManager {
   private static final Log _logger = LogFactory.getLog(ThumbprintTrustManager.class);

   private final List<X509TrustManager> _trustManagers = new ArrayList<X509TrustManager>();

   /**
    * Leaf certificates of the client chains that a wrapped manager accepted. The keys are weak:
    * the SSL session holds the certificate as long as a connection can ask for it.
    */
   private final Set<X509Certificate> _trustedCertificates = Collections.newSetFromMap(
         Collections.synchronizedMap(new WeakHashMap<X509Certificate, Boolean>()));

   /**
    * @param trustManagers the managers that judge the chains; null stands for the JDK's default
    *        trust managers, as it does for {@link javax.net.ssl.SSLContext#init}
    */
   public ThumbprintTrustManager(TrustManager[] trustManagers) throws GeneralSecurityException {
      if (trustManagers == null) {
         TrustManagerFactory factory =
               TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         factory.init((KeyStore) null);
         trustManagers = factory.getTrustManagers();
      }
      for (TrustManager trustManager : trustManagers) {
         if (trustManager instanceof X509TrustManager) {
            _trustManagers.add((X509TrustManager) trustManager);
         }
      }
   }

   /**
    * Never rejects the chain; records it as trusted when a wrapped manager accepts it.
    */
   @Override
   public void checkClientTrusted(X509Certificate[] chain, String authType) {
      for (X509TrustManager trustManager : _trustManagers) {
         try {
            trustManager.checkClientTrusted(chain, authType);
            _trustedCertificates.add(chain[0]);
            return;
         } catch (CertificateException e) {
            if (_logger.isDebugEnabled()) {
               _logger.debug("Client certificate not trusted: " + e.getMessage());
            }
         }
      }
   }

   @Override
   public void checkServerTrusted(X509Certificate[] chain, String authType)
         throws CertificateException {
      CertificateException error = new CertificateException("No trust manager for server chains");
      for (X509TrustManager trustManager : _trustManagers) {
         try {
            trustManager.checkServerTrusted(chain, authType);
            return;
         } catch (CertificateException e) {
            error = e;
         }
      }
      throw error;
   }

   /**
    * No issuers are named, so that a client sends its certificate whoever signed it.
    */
   @Override
   public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
   }

   /**
    * @return whether a wrapped trust manager accepted the given client certificate chain
    */
   public boolean isTrusted(X509Certificate[] chain) {
      return chain != null && chain.length > 0 && _trustedCertificates.contains(chain[0]);
   }
}
