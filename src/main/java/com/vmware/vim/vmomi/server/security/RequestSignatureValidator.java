package com.vmware.vim.vmomi.server.security;

import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;
import com.vmware.vim.vmomi.server.security.impl.RequestSignatureValidatorImpl;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The interface for a validator which validates the signature of a request document.
 */
public interface RequestSignatureValidator {

   public static class DefaultFactory {
      private static RequestSignatureValidator _validator = new RequestSignatureValidatorImpl();

      public static RequestSignatureValidator getInstance() {
         return _validator;
      }
   }

   /**
    * Validates the message signature
    * 
    * @param document the document to be validated
    * @param candidateTokens the trusted certificates
    * @return the SAML token of the validated message
    * @throws InvalidSignatureException if the signature is not valid
    * @throws SignatureValidationException if an Exception occurred during the validation
    */
   public SamlToken validateMessage(CharSequence document, List<X509Certificate> candidateTokens)
         throws InvalidSignatureException, SignatureValidationException;
}
