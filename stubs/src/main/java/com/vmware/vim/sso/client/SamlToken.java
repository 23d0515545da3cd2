// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.sso.client;

import java.security.cert.X509Certificate;

/**
 * A parsed and validated SAML 2.0 assertion.
 */
public interface SamlToken {

   /**
    * @return the subject confirmation method
    */
   ConfirmationType getConfirmationType();

   /**
    * @return the holder-of-key certificate, or null for a bearer token
    */
   X509Certificate getConfirmationCertificate();
}
