/*
 * Root of the parse stack for a SOAP envelope, carrying the dispatcher, the SOAP action and the
 * shared XML reader to the contexts below it. It accepts Header and Body children and remembers
 * each one. After parsing, it assembles the request from the body's method context and lets the
 * header add its request context. The header also supplies the version URI that the method context
 * uses to pick a body handler.
 */
package com.vmware.vim.vmomi.server.impl.unmarshaller;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.soap.Constants;
import com.vmware.vim.vmomi.server.DeserializedRequest;
import com.vmware.vim.vmomi.server.Dispatcher;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

public class EnvelopeStackContext extends StackContext {
   private final Dispatcher _dispatcher;
   private final String _soapAction;
   private final XMLStreamReader _input;

   private HeaderStackContext _header;
   private BodyStackContext _body;

   public EnvelopeStackContext(
         Dispatcher dispatcher,
         String soapAction,
         XMLStreamReader input) {
      _dispatcher = dispatcher;
      _soapAction = soapAction;
      _input = input;
   }

   @Override
   public StackContext getNestedContext(QName name, Map<QName, String> attrs)
         throws UnmarshallException {
      // A repeated Header or Body replaces the earlier one, and any other element name stops
      // parsing with an error.
      if (name.equals(Constants.HEADER_QNAME)) {
         _header = new HeaderStackContext();
         return _header;
      } else if (name.equals(Constants.BODY_QNAME)) {
         _body = new BodyStackContext(this);
         return _body;
      } else {
         throw new UnmarshallException(String.format(
               "Request envelope contains invalid element '%1$s'", name));
      }
   }

   public HeaderStackContext getHeader() {
      return _header;
   }

   public BodyStackContext getBody() {
      return _body;
   }

   public Dispatcher getDispatcher() {
      return _dispatcher;
   }

   public XMLStreamReader getInput() {
      return _input;
   }

   public String getSoapAction() {
      return _soapAction;
   }

   public DeserializedRequest getDeserializedRequest() throws UnmarshallException {
      // Requires that a Body with a method element was parsed. The method context checks the
      // arguments and builds the request, and the header, when present, then attaches its request
      // context.
      DeserializedRequest deserializedRequest = _body.getMethod().getDeserializedRequest();
      if (null != _header) {
         _header.updateDeserializedRequest(deserializedRequest);
      }
      return deserializedRequest;
   }

   /**
    * Returns the text of the header's versionURI element in the given namespace, or null when
    * there is no header or no such element. It is only found when its namespace equals the one
    * passed in, which is the method element's namespace.
    */
   public String getEnvelopeVersion(String namespaceURI) {
      String envelopeVersion = null;
      if (_header != null) {
        QName versionUriQName = new QName(namespaceURI, "versionURI");
        StackContext versionContext = _header.getChild(versionUriQName);
        if (versionContext != null) {
          envelopeVersion = versionContext.getValue();
        }
      }
      return envelopeVersion;
   }
}
