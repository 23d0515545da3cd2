// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Certificate helpers.
 */
public final class SslUtil {

   private SslUtil() {
   }

   /**
    * @return the digest of the certificate's DER encoding as upper-case hex bytes separated by
    *         colons, e.g. {@code 3A:0F:...}
    */
   public static String computeCertificateThumbprint(X509Certificate certificate,
         String digestAlgorithm) throws CertificateEncodingException, NoSuchAlgorithmException {
      byte[] digest = MessageDigest.getInstance(digestAlgorithm).digest(certificate.getEncoded());
      StringBuilder thumbprint = new StringBuilder(digest.length * 3);
      for (byte b : digest) {
         if (thumbprint.length() > 0) {
            thumbprint.append(':');
         }
         thumbprint.append(String.format("%02X", b & 0xff));
      }
      return thumbprint.toString();
   }
}
