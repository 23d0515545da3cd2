/*
 * Validates a parsed SOAP message that carries a WS-Security header with a SAML assertion.
 * findWsSecurityMessage finds the single Header/Security/Assertion path and builds an instance.
 * findAuthenticationInfo then unmarshals the assertion and, for holder-of-key tokens, checks the
 * Timestamp window and the XML signature. The signature check runs in a fixed order: unmarshal it,
 * resolve every reference through the shared element resolver, require that Timestamp and Body are
 * covered, register wsu:Id attributes as DOM IDs, verify it with the token's confirmation key, and
 * finally confirm that KeyInfo points back at the same assertion. Faults in the message raise
 * InvalidSignatureException, while processing failures raise SignatureValidationException.
 */
package com.vmware.vim.vmomi.server.security.impl;

import com.vmware.vim.sso.client.ConfirmationType;
import com.vmware.vim.sso.client.DefaultTokenFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.soap.Constants;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WsSecurityMessage {

   /**
    * Returns null when the envelope has no Header, the Header has no Security child, or Security
    * has no Assertion child. Each lookup looks at direct children only and throws if the name
    * occurs more than once, so a duplicated Security header is rejected rather than one copy being
    * picked.
    */
   public static WsSecurityMessage findWsSecurityMessage(Document soapMessage,
         List<X509Certificate> stsCertificates, long clockToleranceSeconds)
         throws InvalidSignatureException {
      WsSecurityMessage wssMessage;
      Element root = soapMessage.getDocumentElement();
      Element header, security, token;
      // Each assignment runs only if the previous lookup found something, because && stops at the
      // first null.
      if (((header = getOptionalSingleChild(root, Constants.HEADER_QNAME)) != null)
            && ((security = getOptionalSingleChild(header, Constants.SECURITY_QNAME)) != null)
            && ((token = getOptionalSingleChild(security, Constants.SAML_ASSERTION_QNAME)) != null)) {
         wssMessage = new WsSecurityMessage(soapMessage, security, token, stsCertificates,
               clockToleranceSeconds);
      } else {
         wssMessage = null;
      }
      return wssMessage;
   }

   /**
    * Keeps the Signature element together with its unmarshalled form, because validation needs the
    * DOM node both for the validate context and for reading KeyInfo directly.
    */
   private static class DomSignature {
      private final Element      _node;
      private final XMLSignature _signature;

      public DomSignature(Element node, XMLSignature signature) {
         _node = node;
         _signature = signature;
      }

      public Element getNode() {
         return _node;
      }

      public XMLSignature getSignature() {
         return _signature;
      }
   }

   /**
    * The resolver built here works over the same document, so ID lookups made while resolving
    * references and while matching the token share one cache for the life of this object.
    */
   private WsSecurityMessage(Document soapMessage, Element securityNode, Element tokenNode,
         List<X509Certificate> stsCertificates, long clockToleranceSeconds) {
      assert soapMessage != null;
      assert securityNode != null;
      assert tokenNode != null;
      assert stsCertificates != null && !stsCertificates.isEmpty();
      assert clockToleranceSeconds >= 0;

      _soapMessage = soapMessage;
      _securityNode = securityNode;
      _tokenNode = tokenNode;
      _elementFinder = new WssElementResolverImpl(soapMessage);
      _stsCertificates = stsCertificates;
      _clockToleranceSeconds = clockToleranceSeconds;
   }

   /**
    * @return The authentication {@link SamlToken} contained in this message.
    * @throws SignatureValidationException
    *            on unexpected error(s) processing the signature
    * @throws InvalidSignatureException
    *            if signature is not present/valid
    */
   public SamlToken findAuthenticationInfo() throws SignatureValidationException,
         InvalidSignatureException {
      SamlToken authnToken = unmarshalAuthnToken();

      // Only holder-of-key confirmation triggers the Timestamp and signature checks; a token with
      // any other confirmation type is returned without them.
      if ((authnToken != null) && (authnToken.getConfirmationType() == ConfirmationType.HOLDER_OF_KEY)) {
         // Signature, Timestamp and Body are required only on this path; a missing or duplicated
         // one throws InvalidSignatureException before any cryptographic work is done.
         Element signature = getRequiredSingleChild(_securityNode, Constants.SIGNATURE_QNAME);
         Element timestamp = getRequiredSingleChild(_securityNode, Constants.TIMESTAMP_QNAME);

         // Timestamp and the SOAP Body are the elements the signature must cover, as enforced in
         // validateElementsAreSigned.
         List<Element> requireSignedElements = Arrays.asList(timestamp,
               getRequiredSingleChild(_soapMessage.getDocumentElement(), Constants.BODY_QNAME));

         // The inexpensive time check runs before the signature is unmarshalled and verified.
         validateTimestamp(timestamp);
         validateSignature(signature, authnToken, requireSignedElements);
      }

      return authnToken;
   }

   /**
    * @return Authentication token - {@link SamlToken} if message
    *         contains one, or null otherwise.
    *
    * @throws InvalidSignatureException
    *            when there's something wrong with SAML token (including if
    *            there is some unknown/unsupported format/version).
    */
   private SamlToken unmarshalAuthnToken() throws InvalidSignatureException {
      // The STS certificates and the clock tolerance are handed to the token factory; token
      // parsing failures are rewrapped so callers see a single rejection type.
      try {
         return DefaultTokenFactory.createTokenFromDom(_tokenNode,
               _stsCertificates.toArray(new X509Certificate[_stsCertificates.size()]),
               _clockToleranceSeconds);
      } catch (InvalidTokenException e) {
         throw new InvalidSignatureException(e);
      }
   }

   private DomSignature unmarshalSignature(Element signatureNode) throws InvalidSignatureException {
      try {
         // Wraps the Signature element for the JSR 105 DOM factory; malformed signature XML
         // surfaces as MarshalException and becomes InvalidSignatureException.
         DOMStructure domStructure = new DOMStructure(signatureNode);

         XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
         @SuppressWarnings("restriction")
         XMLSignature signature = factory.unmarshalXMLSignature(domStructure);
         return new DomSignature(signatureNode, signature);

      } catch (MarshalException e) {
         throw new InvalidSignatureException(e);
      }
   }

   private void validateSignature(Element signatureNode, SamlToken authnToken,
         List<Element> requireSignedElements) throws SignatureValidationException,
         InvalidSignatureException {

      DomSignature signature = unmarshalSignature(signatureNode);

      // References are resolved and coverage is checked before the cryptographic step, so a
      // signature over the wrong elements is rejected even if its value verifies.
      Collection<Element> referencedElements = findSignatureReferences(signature);

      validateElementsAreSigned(referencedElements, requireSignedElements);

      // Must run before validateSignatureValue: it marks wsu:Id attributes as DOM ID attributes so
      // that ID-based lookups made while validating can find the referenced elements.
      markElementsWsuIds(referencedElements);

      validateSignatureValue(signature, authnToken);

      // Last, requires the signature's KeyInfo to name this message's own assertion by its ID.
      validateSignatureReferencedToken(signature, authnToken);
   }

   /**
    * Resolves every Reference URI through the shared resolver. A reference that cannot be found,
    * or that is typed, external or ambiguous, fails the whole signature.
    */
   private Collection<Element> findSignatureReferences(DomSignature signature)
         throws InvalidSignatureException {
      List<Reference> references = signature.getSignature().getSignedInfo().getReferences();
      List<Element> referencedElements = new ArrayList<>(references.size());

      for (Reference ref : references) {
         try {
            Element element = _elementFinder.findElementByReference(ref);
            if (element == null) {
               throw new InvalidSignatureException(String.format(
                     "Elemented pointed by Reference URI `%s' cannot be found", ref.getURI()));
            }
            referencedElements.add(element);

         } catch (URIReferenceException e) {
            throw new InvalidSignatureException(e);
         }
      }

      return referencedElements;
   }

   /**
    * A required element counts as signed when it or any of its ancestors is referenced. For
    * example, a reference with URI "" resolves to the document element and so covers both Body and
    * Timestamp. The error names the first element that is not covered.
    */
   private void validateElementsAreSigned(Collection<Element> referencedElements,
         List<Element> requireSignedElements) throws InvalidSignatureException {
      for (Element requireSigned : requireSignedElements) {
         boolean isReferenced = false;
         for (Element referencedElement : referencedElements) {
            if (elementIsDescendantOf(requireSigned, referencedElement)) {
               isReferenced = true;
               break;
            }
         }

         if (!isReferenced) {
            throw new InvalidSignatureException(String.format(
                  "Element `%s' must be signed (but it's not)", QNameUtil.getQName(requireSigned)));
         }
      }
   }

   /**
    * Registers the wsu:Id attribute of each referenced element as a DOM ID attribute; elements
    * without wsu:Id are left unchanged.
    */
   private void markElementsWsuIds(Collection<Element> elements) {
      String wsuIdNs = Constants.WSU_ID_QNAME.getNamespaceURI();
      String wsuIdLocal = Constants.WSU_ID_QNAME.getLocalPart();
      for (Element elemenet : elements) {
         Attr attr = elemenet.getAttributeNodeNS(wsuIdNs, wsuIdLocal);
         if (attr != null) {
            elemenet.setIdAttributeNode(attr, true);
         }
      }
   }

   private void validateSignatureValue(DomSignature signature, SamlToken authnToken)
         throws InvalidSignatureException, SignatureValidationException {

      // The public key comes from the token's confirmation certificate, so only a signature made
      // with the matching private key verifies.
      @SuppressWarnings("restriction")
      XMLValidateContext validationCtx = new DOMValidateContext(authnToken.getConfirmationCertificate()
         .getPublicKey(), signature.getNode());

      try {
         // validate returns false for a bad signature value or digest; only a processing failure
         // throws XMLSignatureException, which is reported as SignatureValidationException
         // instead.
         if(!signature.getSignature().validate(validationCtx)) {
            // A lot of detail where the error comes from
            if (_log.isDebugEnabled()) {
               // Diagnostics that run only at debug level: the signature value and each reference
               // are validated again on their own to log which part failed. The same exception
               // follows either way.
               _log.debug("Signature failed core validation");
               XMLSignature xmlSig = signature.getSignature();
               boolean validationResult = xmlSig.getSignatureValue().validate(validationCtx);
               _log.debug(String.format("Signature value: %s", (validationResult ? "valid"
                     : "invalid")));

               @SuppressWarnings("unchecked")
               List<Reference> signatureReferences = xmlSig.getSignedInfo().getReferences();

               for (Reference ref : signatureReferences) {
                  boolean refValidationResult = ref.validate(validationCtx);
                  _log.debug(String.format("Reference to \"%s\": %s", ref.getURI(),
                        (refValidationResult ? "valid" : "invalid")));
               }
            }
            throw new InvalidSignatureException("Invalid request signature.");
         }
      } catch (XMLSignatureException e) {
         throw new SignatureValidationException(e);
      }
   }

   private void validateSignatureReferencedToken(DomSignature signature, SamlToken authnToken)
         throws InvalidSignatureException {
      // Expected KeyInfo shape: a SecurityTokenReference carrying the SAML 2.0 TokenType,
      // containing a KeyIdentifier whose ValueType marks its text as a SAML assertion ID.
      final String VALUE_TYPE_ATTR_NAME = "ValueType";
      final String TOKEN_TYPE_SAML20 = "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0";
      final String VALUE_TYPE_SAML_ID = "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLID";

      Element keyInfo = getRequiredSingleChild(signature.getNode(), Constants.KEY_INFO_QNAME);
      Element securityTokenRef = getRequiredSingleChild(keyInfo,
            Constants.SECURITY_TOKEN_REFERENCE_QNAME);

      // A missing TokenType attribute comes back as an empty string, which fails the comparison
      // below.
      String tokenType = QNameUtil.getAttributeByQName(securityTokenRef, Constants.TOKEN_TYPE_QNAME);
      if (!TOKEN_TYPE_SAML20.equals(tokenType)) {
         throw new InvalidSignatureException(String.format(
               "%s/@%s has invalid value: `%s' (expected: `%s'",
               Constants.SECURITY_TOKEN_REFERENCE_QNAME.toString(),
               Constants.TOKEN_TYPE_QNAME.toString(), tokenType, TOKEN_TYPE_SAML20));
      }

      Element keyIdentifier = getRequiredSingleChild(securityTokenRef,
            Constants.KEY_IDENTIFIER_QNAME);

      // ValueType is read by its unqualified name, not by namespace.
      String keyValueType = keyIdentifier.getAttribute(VALUE_TYPE_ATTR_NAME);
      if (!VALUE_TYPE_SAML_ID.equals(keyValueType)) {
         throw new InvalidSignatureException(String.format(
               "%s/@%s has invalid value: `%s' (expected: `%s')",
               Constants.KEY_IDENTIFIER_QNAME.toString(), VALUE_TYPE_ATTR_NAME, keyValueType,
               VALUE_TYPE_SAML_ID));
      }

      // getTextContent requires exactly one text child and throws otherwise; the null and empty
      // checks then reject a blank identifier.
      String tokenId = getTextContent(keyIdentifier);
      if (tokenId == null || tokenId.isEmpty()) {
         throw new InvalidSignatureException(
               "Error parsing signature: could not find token identifier.");
      }

      Element referencedToken = null;
      try {
         referencedToken = _elementFinder.findElementById(tokenId);
      } catch (URIReferenceException e) {
         throw new InvalidSignatureException(e);
      }
      // The ID must resolve to the very Assertion node found in the Security header. Another
      // element carrying that ID does not count, and two elements sharing the ID already fail
      // inside the resolver.
      if ((referencedToken == null) || !referencedToken.isSameNode(_tokenNode)) {
         throw new InvalidSignatureException(
               "The WS-Security signature references unknown token");
      }
   }

   /**
    * Widens the Created to Expires window by the tolerance on both sides. With Created 10:00:00Z,
    * Expires 10:05:00Z and a tolerance of 300 seconds, the message is accepted from 09:55:00 to
    * 10:10:00, and both ends are inclusive.
    */
   private void validateTimestamp(Element timestamp) throws InvalidSignatureException {
      // getTimeInMillis gives the same instant whatever zone the Calendar uses.
      long now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault())
            .getTimeInMillis();
      long clockToleranceMilliSeconds = TimeUnit.SECONDS.toMillis(_clockToleranceSeconds);
      long createdEffective = dateFromContent(
            getRequiredSingleChild(timestamp, Constants.TIMESTAMP_CREATED_QNAME)).getTime()
            - clockToleranceMilliSeconds;
      long expiresEffective = dateFromContent(
            getRequiredSingleChild(timestamp, Constants.TIMESTAMP_EXPIRES_QNAME)).getTime()
            + clockToleranceMilliSeconds;

      if (_log.isTraceEnabled()) {
         _log.trace(String.format("Validating message timestamp. Effective created `%s' "
               + "; effective expires = `%s' ; now = %s",
               new Date(createdEffective).toString(), new Date(expiresEffective).toString(),
               new Date(now).toString()));
      }

      if (now < createdEffective) {
         throw new InvalidSignatureException(
               "Invalid message timestamp: created time is in the future.");
      } else if (now > expiresEffective) {
         throw new InvalidSignatureException("Expired message timestamp.");
      }
   }

   /**
    * @return An instance of {@link Date} to represent some timestamp.
    */
   static Date parseTimestampDate(String date) throws UnmarshallException {
      // Accepts only xsd dateTime values with an explicit zero offset. A value ending in Z or
      // +00:00 passes. One ending in +02:00 has offset 120 and is rejected. One with no zone
      // reports Integer.MIN_VALUE, the undefined-field marker, and is rejected too.
      XMLGregorianCalendar xmlGregorianCalendar;
      try {
         // The factory reports lexical errors as unchecked exceptions, so RuntimeException is
         // caught and rethrown as UnmarshallException.
         xmlGregorianCalendar = _datatypeFactory.get().newXMLGregorianCalendar(date);
      } catch (RuntimeException ex) {
         throw new UnmarshallException(String.format("Invalid date/time format '%1$s'", date), ex);
      }

      int timezoneOffset = xmlGregorianCalendar.getTimezone();
      if (Integer.MIN_VALUE == timezoneOffset) {
         throw new UnmarshallException("Timestamp is missing time zone information: '" + date + "'");
      } else if (timezoneOffset != 0) {
         throw new UnmarshallException("Timestamp must be in UTC time zone: '" + date + "'");
      }

      Calendar calendar = xmlGregorianCalendar.toGregorianCalendar();

      return calendar.getTime();
   }

   /**
    * Failures are rethrown with the element's QName, such as Created or Expires, so the caller can
    * tell which timestamp field was bad.
    */
   private Date dateFromContent(Element element) throws InvalidSignatureException {
      try {
         return parseTimestampDate(getTextContent(element));
      } catch (UnmarshallException e) {
         throw new InvalidSignatureException(String.format("Date format is not valid "
               + "(in element `%s')", QNameUtil.getQName(element)), e);
      }
   }

   /**
    * Walks up the parent chain from testElement. An element counts as its own descendant, and the
    * walk stops at the Document node or at a detached root.
    */
   private static boolean elementIsDescendantOf(Element testElement, Element testParent) {
      assert testElement != null;
      assert testParent != null;

      Node testNode = testElement;
      while ((testNode != null) && (testNode.getNodeType() != Node.DOCUMENT_NODE)) {
         if (testNode.isSameNode(testParent)) {
            return true;
         }
         testNode = testNode.getParentNode();
      }

      return false;
   }

   /**
    * Looks only at direct element children, matched by namespace and local name with the prefix
    * ignored. No match gives null; more than one match throws.
    */
   private static Element getOptionalSingleChild(Element parent, QName childName)
         throws InvalidSignatureException {
      assert parent != null;
      assert childName != null;

      List<Element> nodes = getChildrenByQName(parent, childName);
      if (nodes.size() > 1) {
         throw new InvalidSignatureException(String.format("Multiple elements of type `%s' found, "
               + "but only one expected.", childName.toString()));
      } else if (nodes.isEmpty()) {
         return null;
      } else {
         return nodes.get(0);
      }
   }

   /**
    * Same lookup as getOptionalSingleChild, except that absence is also an
    * InvalidSignatureException.
    */
   private static Element getRequiredSingleChild(Element parent, QName childName)
         throws InvalidSignatureException {
      assert parent != null;
      assert childName != null;

      Element child = getOptionalSingleChild(parent, childName);
      if (child == null) {
         throw new InvalidSignatureException(String.format("Required element `%s' was not found "
               + "at its expected location", childName.toString()));
      }

      return child;
   }

   private static List<Element> getChildrenByQName(Element parent, QName name) {
      assert parent != null;
      assert name != null;

      List<Element> result = new ArrayList<>();

      NodeList children = parent.getChildNodes();
      for (int i = 0; i < children.getLength(); ++i) {
         // We allow only elements to be returned
         // All other nodes are ignored
         if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
            if (QNameUtil.getQName(children.item(i)).equals(name)) {
               result.add((Element)children.item(i));
            }
         }
      }
      return result;
   }

   /**
    * Requires exactly one child node, and that node must be a text node. An empty element, an
    * element with a child element, a comment or CDATA section, or text split into several nodes is
    * rejected.
    */
   private static String getTextContent(Node node) throws InvalidSignatureException {
      assert node != null;
      NodeList children = node.getChildNodes();
      if ((children.getLength() != 1) || (children.item(0).getNodeType() != Node.TEXT_NODE)) {
         throw new InvalidSignatureException(String.format("Element `%s' is expected to have "
               + "text-only content", QNameUtil.getQName(node).toString()));
      }

      return children.item(0).getNodeValue();
   }

   /**
    * One DatatypeFactory per thread, created the first time parseTimestampDate uses it; a
    * configuration failure surfaces as a RuntimeException at that point.
    */
   private static final ThreadLocal<DatatypeFactory> _datatypeFactory = new ThreadLocal<DatatypeFactory>() {
      @Override
      protected DatatypeFactory initialValue() {
         try {
            return DatatypeFactory.newInstance();
         } catch (DatatypeConfigurationException e) {
            throw new RuntimeException(e);
         }
      }
   };

   private final Document _soapMessage;
   private final Element                _securityNode;
   private final Element                _tokenNode;
   /**
    * Built over _soapMessage, so its ID cache lasts as long as this object.
    */
   private final WssElementResolver     _elementFinder;
   private final List<X509Certificate> _stsCertificates;
   private final long               _clockToleranceSeconds;

   private final Log _log = LogFactory.getLog(getClass());
}
