// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.soap;

import javax.xml.namespace.QName;

/**
 * Qualified names of the SOAP 1.1, WS-Security, SAML 2.0 and XML-DSig elements and attributes
 * that the server reads.
 */
public final class Constants {

   private static final String SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
   private static final String WSSE_NS =
      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
   private static final String WSSE11_NS =
      "http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd";
   private static final String WSU_NS =
      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
   private static final String SAML_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
   private static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

   public static final QName ENV_QNAME = new QName(SOAP_ENV_NS, "Envelope");
   public static final QName HEADER_QNAME = new QName(SOAP_ENV_NS, "Header");
   public static final QName BODY_QNAME = new QName(SOAP_ENV_NS, "Body");

   public static final QName SECURITY_QNAME = new QName(WSSE_NS, "Security");
   public static final QName SECURITY_TOKEN_REFERENCE_QNAME =
      new QName(WSSE_NS, "SecurityTokenReference");
   public static final QName KEY_IDENTIFIER_QNAME = new QName(WSSE_NS, "KeyIdentifier");
   public static final QName TOKEN_TYPE_QNAME = new QName(WSSE11_NS, "TokenType");

   public static final QName TIMESTAMP_QNAME = new QName(WSU_NS, "Timestamp");
   public static final QName TIMESTAMP_CREATED_QNAME = new QName(WSU_NS, "Created");
   public static final QName TIMESTAMP_EXPIRES_QNAME = new QName(WSU_NS, "Expires");
   public static final QName WSU_ID_QNAME = new QName(WSU_NS, "Id");

   public static final QName SAML_ASSERTION_QNAME = new QName(SAML_NS, "Assertion");

   public static final QName SIGNATURE_QNAME = new QName(DSIG_NS, "Signature");
   public static final QName KEY_INFO_QNAME = new QName(DSIG_NS, "KeyInfo");

   private Constants() {
   }
}
