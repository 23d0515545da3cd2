// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.client.exception.InvalidTokenException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Makes validated {@link SamlToken}s from SAML 2.0 assertions.
 */
public final class DefaultTokenFactory {

   private static final String SAML_NS              = "urn:oasis:names:tc:SAML:2.0:assertion";
   private static final String HOLDER_OF_KEY_METHOD = "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key";
   private static final String BEARER_METHOD        = "urn:oasis:names:tc:SAML:2.0:cm:bearer";

   private DefaultTokenFactory() {
   }

   /**
    * Validates an assertion, which may be part of a larger DOM such as a SOAP header, without
    * changing the DOM: its enveloped signature must sign the whole assertion and verify with the
    * key of one of the trusted STS certificates, and now must lie within its Conditions
    * (widened by the clock tolerance on both sides).
    *
    * @return the token, with the holder-of-key certificate of the subject confirmation
    * @throws InvalidTokenException if any check fails or the assertion is malformed
    */
   public static SamlToken createTokenFromDom(Element assertion, X509Certificate[] trustedStsCerts,
         long clockToleranceSec) throws InvalidTokenException {
      if (!SAML_NS.equals(assertion.getNamespaceURI())
            || !"Assertion".equals(assertion.getLocalName())) {
         throw new InvalidTokenException("Not a SAML 2.0 assertion: {"
               + assertion.getNamespaceURI() + "}" + assertion.getLocalName());
      }
      validateSignature(assertion, trustedStsCerts);
      validateConditions(getChild(assertion, SAML_NS, "Conditions"), clockToleranceSec);

      Element confirmation = getChild(getChild(assertion, SAML_NS, "Subject"), SAML_NS,
            "SubjectConfirmation");
      String method = confirmation.getAttributeNS(null, "Method");
      if (BEARER_METHOD.equals(method)) {
         return new Token(ConfirmationType.BEARER, null);
      } else if (!HOLDER_OF_KEY_METHOD.equals(method)) {
         throw new InvalidTokenException("Unsupported subject confirmation method: " + method);
      }
      Element keyInfo = getChild(getChild(confirmation, SAML_NS, "SubjectConfirmationData"),
            XMLSignature.XMLNS, "KeyInfo");
      Element certificate = getChild(getChild(keyInfo, XMLSignature.XMLNS, "X509Data"),
            XMLSignature.XMLNS, "X509Certificate");
      try {
         byte[] der = Base64.getMimeDecoder().decode(certificate.getTextContent());
         return new Token(ConfirmationType.HOLDER_OF_KEY, (X509Certificate) CertificateFactory
               .getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)));
      } catch (CertificateException | IllegalArgumentException e) {
         throw new InvalidTokenException("Invalid holder-of-key certificate", e);
      }
   }

   private static void validateSignature(Element assertion, X509Certificate[] trustedStsCerts)
         throws InvalidTokenException {
      Element signatureNode = getChild(assertion, XMLSignature.XMLNS, "Signature");
      String reference = "#" + assertion.getAttributeNS(null, "ID");
      XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
      Exception failure = null;
      for (X509Certificate certificate : trustedStsCerts) {
         // The ID is registered on the context only, so the DOM, against which the request
         // signature is checked later, stays as it was parsed.
         DOMValidateContext context = new DOMValidateContext(certificate.getPublicKey(),
               signatureNode);
         try {
            context.setIdAttributeNS(assertion, null, "ID");
            XMLSignature signature = factory.unmarshalXMLSignature(context);
            List<?> references = signature.getSignedInfo().getReferences();
            if (references.size() != 1
                  || !reference.equals(((Reference) references.get(0)).getURI())) {
               throw new InvalidTokenException("The signature must reference the assertion "
                     + reference + " and nothing else");
            }
            if (signature.validate(context)) {
               return;
            }
         } catch (MarshalException | IllegalArgumentException e) {
            throw new InvalidTokenException("Malformed assertion signature", e);
         } catch (XMLSignatureException e) {
            // e.g. a key of another algorithm: the next certificate may fit
            failure = e;
         }
      }
      throw new InvalidTokenException("The assertion is not signed by a trusted STS", failure);
   }

   private static void validateConditions(Element conditions, long clockToleranceSec)
         throws InvalidTokenException {
      long now = System.currentTimeMillis();
      long tolerance = TimeUnit.SECONDS.toMillis(clockToleranceSec);
      long notBefore, notOnOrAfter;
      try {
         notBefore = Instant.parse(conditions.getAttributeNS(null, "NotBefore")).toEpochMilli();
         notOnOrAfter = Instant.parse(conditions.getAttributeNS(null, "NotOnOrAfter"))
               .toEpochMilli();
      } catch (DateTimeParseException e) {
         throw new InvalidTokenException("Invalid validity period of the assertion", e);
      }
      if (now < notBefore - tolerance) {
         throw new InvalidTokenException("The assertion is not yet valid");
      } else if (now >= notOnOrAfter + tolerance) {
         throw new InvalidTokenException("The assertion has expired");
      }
   }

   private static Element getChild(Element parent, String namespace, String localName)
         throws InvalidTokenException {
      for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
         if (node.getNodeType() == Node.ELEMENT_NODE && namespace.equals(node.getNamespaceURI())
               && localName.equals(node.getLocalName())) {
            return (Element) node;
         }
      }
      throw new InvalidTokenException("Missing element {" + namespace + "}" + localName
            + " in " + parent.getLocalName());
   }

   /**
    * This stub's token keeps only the confirmation type and the holder-of-key certificate and
    * drops the rest of the assertion, unlike the library's SamlToken, which also gives the
    * subject, its groups and the validity times, among other values.
    */
   private static final class Token implements SamlToken {

      private final ConfirmationType _confirmationType;
      private final X509Certificate  _confirmationCertificate;

      Token(ConfirmationType confirmationType, X509Certificate confirmationCertificate) {
         _confirmationType = confirmationType;
         _confirmationCertificate = confirmationCertificate;
      }

      @Override
      public ConfirmationType getConfirmationType() {
         return _confirmationType;
      }

      @Override
      public X509Certificate getConfirmationCertificate() {
         return _confirmationCertificate;
      }
   }
}
