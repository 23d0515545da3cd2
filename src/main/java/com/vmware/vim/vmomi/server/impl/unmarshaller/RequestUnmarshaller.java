/*
 * Drives a stack-based pull parse of a SOAP request from a StAX reader. Each context on the stack
 * decides how to advance the reader and how to handle nested elements and text, starting from an
 * envelope context for the root element. Text is gathered across character events and delivered to
 * the top context before the next other event. End tags pop contexts, and the finished envelope
 * assembles the DeserializedRequest.
 */
package com.vmware.vim.vmomi.server.impl.unmarshaller;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.soap.Constants;
import com.vmware.vim.vmomi.server.DeserializedRequest;
import com.vmware.vim.vmomi.server.Dispatcher;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public class RequestUnmarshaller {
   private final Dispatcher _dispatcher;
   private final Stack<StackContext> _stack = new Stack<StackContext>();
   private final XMLStreamReader _input;
   private final String _soapAction;

   public RequestUnmarshaller(
         Dispatcher dispatcher,
         String soapAction,
         XMLStreamReader input) {
      _dispatcher = dispatcher;
      _soapAction = soapAction;
      _input = input;
   }

   public DeserializedRequest unmarshalRequest()
         throws XMLStreamException, UnmarshallException {
      EnvelopeStackContext context = parseRequest();
      return context.getDeserializedRequest();
   }

   public EnvelopeStackContext parseRequest()
         throws XMLStreamException, UnmarshallException {
      StringBuilder buffer = null;

      // Moves to the first start tag, passing over whitespace, comments and processing
      // instructions before it.
      _input.nextTag();
      if (!_input.getName().equals(Constants.ENV_QNAME)) {
         throw new UnmarshallException("Missing envelope");
      }

      EnvelopeStackContext context =
            new EnvelopeStackContext(_dispatcher, _soapAction, _input);
      _stack.push(context);

      // Parsing normally stops once the envelope's end tag pops the last context.
      while (!_stack.empty() && _input.hasNext()) {
         StackContext parent = _stack.peek();
         int type = parent.nextParsingEvent(_input);
         // Flushing before the switch means an element's text, such as 'urn:x' in
         // <versionURI>urn:x</versionURI>, reaches its context before END_ELEMENT pops that
         // context.
         if (type != XMLEvent.CHARACTERS && buffer != null) {
            parent.setValue(buffer.toString());
            buffer = null;
         }

         switch (type) {
            case XMLEvent.START_ELEMENT:
               StackContext current =
                     parent.getNestedContext(_input.getName(), getAttributes());
               // Contexts that consume the child element themselves return null, so the parent
               // stays on top.
               if (current != null) {
                  _stack.push(current);
               }
               break;

            case XMLEvent.CHARACTERS:
               if (buffer == null) {
                  buffer = new StringBuilder();
               }
               buffer.append(_input.getText());
               break;
            case XMLEvent.END_DOCUMENT:
            case XMLEvent.END_ELEMENT:
               _stack.pop();
         }
      }
      // Input that ends before the envelope closes leaves contexts on the stack.
      if (!_stack.empty()) {
         throw new UnmarshallException(
               "Stack not empty after deserializing request");
      }
      return context;
   }

   /**
    * Keys keep the namespace, local name and prefix. QName equality ignores the prefix, so lookups
    * need only the namespace and local name.
    */
   private Map<QName, String> getAttributes() {
      if(0 == _input.getAttributeCount()) {
         return Collections.<QName, String>emptyMap();
      }

      HashMap<QName, String> ret = new HashMap<QName, String>(_input.getAttributeCount());
      for(int i=0; _input.getAttributeCount() > i; i++) {
         QName qname = new QName(_input.getAttributeNamespace(i), _input.getAttributeLocalName(i), _input.getAttributePrefix(i));
         ret.put(qname, _input.getAttributeValue(i));
      }
      return ret;
   }
}
