/*
 * Represents the SOAP Body during request parsing: it accepts exactly one child element, the
 * method call, and builds a MethodStackContext for it with a link back to the envelope. Any
 * further child element is rejected.
 */
package com.vmware.vim.vmomi.server.impl.unmarshaller;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;

import java.util.Map;

import javax.xml.namespace.QName;

public class BodyStackContext extends StackContext {
   private EnvelopeStackContext _envelope;

   private MethodStackContext _method;

   public BodyStackContext(EnvelopeStackContext envelope) {
      _envelope = envelope;
   }

   @Override
   public StackContext getNestedContext(QName name, Map<QName, String> attrs)
         throws UnmarshallException {
      if (_method != null) {
         throw new UnmarshallException(String.format(
               "Request body contains extraneous element '%1$s'", name));
      }
      // Building the method context already picks the body handler, so any header data it relies
      // on must be parsed before this point.
      _method = new MethodStackContext(this, name);
      return _method;
   }

   public MethodStackContext getMethod() {
      return _method;
   }

   public EnvelopeStackContext getEnvelope() {
      return _envelope;
   }
}
