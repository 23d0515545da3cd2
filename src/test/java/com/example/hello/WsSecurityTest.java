/*
 * Tests the server's WS-Security login end to end with real keys and real signed XML.
 * startWithTrustedSts generates three RSA key pairs with the JDK keytool into a temporary PKCS12
 * store, loads the store into _keys and starts the server trusting only the sts certificate. It
 * must run first, because signedRequest and sign read every key from _keys. signedRequest builds a
 * SOAP envelope as text and parses it. It then has sign put an STS signature inside the SAML
 * assertion and a client signature over the timestamp and body, and serializes the result.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * WS-Security: a holder-of-key SAML token signed by the trusted STS, with the message signed by
 * the token's key, logs the session in; a bad signature, an untrusted token or an expired
 * timestamp is refused.
 */
public class WsSecurityTest extends ExampleTestSupport {
   /**
    * The namespaces are used both to build the XML text and to look up its elements, so each must
    * match the prefix declared in the envelope.
    */
   private static final String WSSE =
         "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
   private static final String WSSE11 =
         "http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd";
   private static final String WSU =
         "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
   private static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";
   /**
    * The same payload is sent signed at first and unsigned afterwards on the session cookie.
    */
   private static final String GREET =
         "<Greet xmlns=\"urn:hello\">" + THIS + "<name>Ann</name><count>1</count></Greet>";

   /**
    * Gives each test a fresh directory for the key store and certificate file.
    */
   @Rule
   public TemporaryFolder _dir = new TemporaryFolder();
   /**
    * Set only by startWithTrustedSts; the store and every key share the password "secret".
    */
   private KeyStore _keys;

   /** Makes the key pairs sts (trusted), rogue and client, and starts with sts trusted. */
   private void startWithTrustedSts() throws Exception {
      File store = new File(_dir.getRoot(), "keys.p12");
      // Each keytool run adds one alias to the same keys.p12, so the store ends with sts, rogue
      // and client.
      for (String alias : new String[] {"sts", "rogue", "client"}) {
         Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
               "-genkeypair", "-alias", alias, "-dname", "CN=" + alias, "-keyalg", "RSA",
               "-keysize", "2048", "-sigalg", "SHA256withRSA", "-storetype", "PKCS12",
               "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
         // A nonzero exit code fails the test here, before a half-built store is loaded.
         assertEquals(0, keytool.waitFor());
      }
      _keys = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(store)) {
         _keys.load(in, "secret".toCharArray());
      }
      File sts = new File(_dir.getRoot(), "sts.der");
      // Only the sts certificate is exported as DER and named in example.stsCertificates, so a
      // token signed by rogue comes from an STS the server does not know.
      Files.write(sts.toPath(), _keys.getCertificate("sts").getEncoded());
      start("example.requireLogin", "true", "example.stsCertificates", sts.getPath());
   }

   /**
    * A request whose header holds a holder-of-key token of the client's certificate signed by
    * the given STS, and a timestamp created at the given instant; the client signs the
    * timestamp and the body.
    */
   private String signedRequest(String sts, Instant created) throws Exception {
      X509Certificate client = (X509Certificate) _keys.getCertificate("client");
      // The Conditions window (now minus 60 s to now plus 600 s) does not depend on created, so an
      // old created value expires only the timestamp and leaves the token valid.
      Instant now = Instant.now();
      String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:wsse=\"" + WSSE + "\" xmlns:wsse11=\"" + WSSE11 + "\" xmlns:wsu=\"" + WSU + "\">"
            + "<soapenv:Header><wsse:Security>"
            + "<saml:Assertion xmlns:saml=\"" + SAML + "\" ID=\"token\">"
            + "<saml:Subject><saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:holder-of-key\">"
            + "<saml:SubjectConfirmationData><ds:KeyInfo xmlns:ds=\"" + XMLSignature.XMLNS + "\"><ds:X509Data>"
            + "<ds:X509Certificate>" + Base64.getEncoder().encodeToString(client.getEncoded())
            + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></saml:SubjectConfirmationData>"
            + "</saml:SubjectConfirmation></saml:Subject>"
            + "<saml:Conditions NotBefore=\"" + now.minusSeconds(60) + "\" NotOnOrAfter=\""
            + now.plusSeconds(600) + "\"/></saml:Assertion>"
            + "<wsu:Timestamp wsu:Id=\"ts\"><wsu:Created>" + created + "</wsu:Created><wsu:Expires>"
            + created.plusSeconds(300) + "</wsu:Expires></wsu:Timestamp></wsse:Security></soapenv:Header>"
            + "<soapenv:Body wsu:Id=\"body\">" + GREET + "</soapenv:Body></soapenv:Envelope>";
      DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
      parser.setNamespaceAware(true);
      Document doc = parser.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
      Element assertion = (Element) doc.getElementsByTagNameNS(SAML, "Assertion").item(0);
      // Registers ID as a DOM id so that the reference "#token" resolves to the assertion.
      assertion.setIdAttributeNS(null, "ID", true);
      // With no key info, sign adds the enveloped transform and appends the STS signature inside
      // the assertion it covers.
      sign(sts, assertion, null, "#token");

      // The client signature's KeyInfo names the token by its ID "token" rather than carrying a
      // key. The server must therefore take the signing key from the token's holder-of-key
      // certificate.
      Element reference = doc.createElementNS(WSSE, "wsse:SecurityTokenReference");
      reference.setAttributeNS(WSSE11, "wsse11:TokenType",
            "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0");
      Element keyId = (Element) reference.appendChild(doc.createElementNS(WSSE, "wsse:KeyIdentifier"));
      keyId.setAttribute("ValueType",
            "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLID");
      keyId.setTextContent("token");
      for (String name : new String[] {"Timestamp", "Body"}) {
         // The wildcard namespace matches wsu:Timestamp and soapenv:Body; registering wsu:Id as an
         // id lets "#ts" and "#body" resolve.
         Element signed = (Element) doc.getElementsByTagNameNS("*", name).item(0);
         signed.setIdAttributeNS(WSU, "Id", true);
      }
      // The parent is wsse:Security, so the client signature is appended after the timestamp. It
      // is made with the private key of the certificate embedded in the token.
      sign("client", (Element) assertion.getParentNode(), reference, "#ts", "#body");

      StringWriter out = new StringWriter();
      // The default identity Transformer does not indent. Indenting would add whitespace inside
      // the body and break its digest.
      TransformerFactory.newInstance().newTransformer()
            .transform(new DOMSource(doc), new StreamResult(out));
      return out.toString();
   }

   /** Signs the referenced elements (SHA-256, exclusive c14n) into a Signature in the parent. */
   private void sign(String alias, Element parent, Element keyInfo, String... uris) throws Exception {
      XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
      List<Reference> references = new ArrayList<Reference>();
      for (String uri : uris) {
         List<Transform> transforms = new ArrayList<Transform>();
         // Only the STS signature lies inside what it signs. The client signature sits beside the
         // timestamp and body, so it needs no enveloped transform.
         if (keyInfo == null) {
            transforms.add(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
         }
         transforms.add(f.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
         references.add(f.newReference(uri, f.newDigestMethod(DigestMethod.SHA256, null), transforms,
               null, null));
      }
      // DOMStructure places the given element into KeyInfo as it is.
      KeyInfo info = keyInfo == null ? null : f.getKeyInfoFactory()
            .newKeyInfo(Collections.singletonList(new DOMStructure(keyInfo)));
      // DOMSignContext appends the Signature as the last child of parent, after the signed data.
      f.newXMLSignature(f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
            (C14NMethodParameterSpec) null), f.newSignatureMethod(
            "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), references), info)
            .sign(new DOMSignContext((PrivateKey) _keys.getKey(alias, "secret".toCharArray()), parent));
   }

   @Test
   public void signedRequestLogsInAndBadOnesAreRefused() throws Exception {
      startWithTrustedSts();
      // A null cookie means the request carries no session, so only the WS-Security header can log
      // it in.
      Reply signed = post("/sdk", signedRequest("sts", Instant.now()), null);
      assertEquals(signed.body, 200, signed.status);
      assertTrue(signed.body, signed.body.contains("<message>Hello, Ann (x1)</message>"));
      // An unsigned envelope is accepted on the returned cookie, which shows the signed request
      // opened a session.
      assertEquals(200, post("/sdk", envelope(GREET), signed.cookie).status);

      String[][] bad = {
         {signedRequest("sts", Instant.now()).replace(">Ann<", ">Eve<"), "Invalid request signature"},
         {signedRequest("rogue", Instant.now()), "not signed by a trusted STS"},
         {signedRequest("sts", Instant.now().minusSeconds(1200)), "Expired message timestamp"}};
      for (String[] request : bad) {
         Reply refused = post("/sdk", request[0], null);
         // Each refusal comes back as status 500 with an InvalidLogin fault whose text names the
         // check that failed.
         assertEquals(refused.body, 500, refused.status);
         assertTrue(refused.body, refused.body.contains("xsi:type=\"InvalidLogin\""));
         assertTrue(refused.body, refused.body.contains(request[1]));
      }
   }
}
