package com.example.hello;

import com.vmware.vim.sso.client.ConfirmationType;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;
import com.vmware.vim.vmomi.server.util.SyncActivationValidator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Logs the session in with the holder-of-key SAML token of a request's WS-Security header: the
 * token must be signed by a trusted STS and the message by the token's key. A request with a bad
 * header is refused with {@link InvalidLogin}; one without a header passes unchanged.
 */
public class SamlLoginValidator implements SyncActivationValidator.Validator {

   /**
    * Reads the trusted STS certificates from a PEM or DER file; an empty path gives none.
    */
   public static List<X509Certificate> readCertificates(String path)
         throws IOException, CertificateException {
      List<X509Certificate> certificates = new ArrayList<X509Certificate>();
      if (!path.isEmpty()) {
         try (InputStream in = new FileInputStream(path)) {
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
               certificates.add((X509Certificate) c);
            }
         }
      }
      return certificates;
   }

   @Override
   public Exception validate(Activation activation) {
      List<X509Certificate> stsCertificates = activation.getSTSCertificates();
      if (stsCertificates == null || stsCertificates.isEmpty()) {
         return null;
      }
      SamlToken token;
      try {
         token = activation.findSamlToken();
      } catch (InvalidSignatureException | SignatureValidationException e) {
         InvalidLogin fault = new InvalidLogin();
         fault.setMessage("Invalid WS-Security header: " + e.getMessage());
         return fault;
      }
      if (token != null && token.getConfirmationType() == ConfirmationType.HOLDER_OF_KEY
            && activation.getSession().getAuthData() == null) {
         activation.getSession().setAuthData(new UserAuthData(
               token.getConfirmationCertificate().getSubjectX500Principal().getName()));
      }
      return null;
   }
}
