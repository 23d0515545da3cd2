package com.vmware.vim.vmomi.server.security.impl;

import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.XmlParserFactory;
import com.vmware.vim.vmomi.core.util.CharSequenceReader;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;
import com.vmware.vim.vmomi.server.security.RequestSignatureValidator;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implementation of {@link RequestSignatureValidator} that supports a single
 * security scheme: holder-of-key WS-Security signature with SAML 2.0
 * Holder-of-Key type authentication assertion.
 */
public class RequestSignatureValidatorImpl implements RequestSignatureValidator {

   /**
    * {@link DocumentBuilder} creates very expensive while being thread-unsafe.
    * Thus it makes a lot of sense to toss it in a thread-local.
    */
   private final ThreadLocal<DocumentBuilder> _documentBuilder = new ThreadLocal<>();
   private long                               _clockToleranceSeconds;

   public RequestSignatureValidatorImpl() {
      _clockToleranceSeconds = 5 * SECONDS_PER_MINUTE;
   }

   private void initDocumentBuilder() throws SignatureValidationException {
      if (_documentBuilder.get() == null) {
         try {
            _documentBuilder.set(XmlParserFactory.Factory.createSecureXmlParserFactory()
                  .newDocumentBuilder());
         } catch (ParserConfigurationException e) {
            throw new SignatureValidationException("Failed to create secure DocumentBuilder", e);
         }
      }
   }

   @Override
   public final SamlToken validateMessage(CharSequence messageString,
         List<X509Certificate> stsCertificates) throws InvalidSignatureException,
         SignatureValidationException {

      initDocumentBuilder();
      Document message = parseMessageToDom(messageString);

      WsSecurityMessage secureMessage = WsSecurityMessage.findWsSecurityMessage(message,
            stsCertificates, _clockToleranceSeconds);

      return secureMessage != null ? secureMessage.findAuthenticationInfo() : null;
   }


   /**
    * @return The current value of the clock-skew tolerance for SAML Assertion
    *         and Signed Elements (in seconds).
    */
   public long getClockToleranceSeconds() {
      return _clockToleranceSeconds;
   }

   /**
    * Set the current value for the clock-skew tolerance. This directly affects
    * the validity range of SAML assertions and WS-Security messages.
    *
    * @param clockToleranceSeconds
    *           Non-negative tolerance value, in seconds.
    * @throws IllegalArgumentException
    *            when <code>clockToleranceSeconds</code> is negative.
    */
   public void setClockToleranceSeconds(long clockToleranceSeconds) {
      if (clockToleranceSeconds < 0) {
         throw new IllegalArgumentException(
               "clockToleranceSeconds must be a non-negative value");
      }
      _clockToleranceSeconds = clockToleranceSeconds;
   }

   private Document parseMessageToDom(CharSequence messageString)
         throws SignatureValidationException {
      try {
         _documentBuilder.get().reset();
         return _documentBuilder.get().parse(new InputSource(new CharSequenceReader(messageString)));
      } catch (SAXException e) {
         throw new SignatureValidationException("Error parsing SOAP message", e);
      } catch (IOException e) {
         throw new SignatureValidationException(
               "Unexpected error reading from in-memory stream", e);
      }
   }

   private static final long SECONDS_PER_MINUTE = 60;
}
