/*
 * Parses the method element inside the SOAP Body into a target object, a resolved managed method
 * and its argument array. The constructor asks the dispatcher for a body handler using the
 * header's version URI, the SOAP action and the method's namespace, and takes that handler's SOAP
 * binding. Child elements then arrive in order: first the target reference, then either prop
 * elements for a Fetch or parameter elements matched by position against the method's parameter
 * list. After parsing, getDeserializedRequest resolves a method that had no arguments, checks
 * required parameters and builds the request.
 */
package com.vmware.vim.vmomi.server.impl.unmarshaller;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.ManagedProperty;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.BodyHandler;
import com.vmware.vim.vmomi.server.DeserializedRequest;
import com.vmware.vim.vmomi.server.SoapBinding;
import com.vmware.vim.vmomi.server.exception.UnsupportedVersionException;
import com.vmware.vim.vmomi.server.impl.Fields;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class MethodStackContext extends StackContext {
   private String _namespaceUri;
   private String _methodName;

   private BodyHandler _bodyHandler;
   private SoapBinding _soapBinding;
   private XMLStreamReader _input;

   private ManagedObjectReference _moRef;
   private ManagedObjectType _moType;
   private ManagedMethod _managedMethod;
   private VmodlField[] _params;
   /**
    * Shared zero-length argument array used for property accessor calls.
    */
   private static Object[] EMPTY_ARGS = new Object[0];
   private Object[] _args;
   /**
    * Index of the next parameter slot to fill. It only moves forward, so parameters must appear in
    * their declared order.
    */
   private int _argIndex;

   public MethodStackContext(BodyStackContext parent, QName qName)
         throws UnsupportedVersionException {
      _namespaceUri = qName.getNamespaceURI();
      _methodName = qName.getLocalPart();

      EnvelopeStackContext envelope = parent.getEnvelope();
      _input = envelope.getInput();

      // The version is read at this point, so a versionURI header placed after the Body has no
      // effect on which handler is chosen.
      String envelopeVersion = envelope.getEnvelopeVersion(_namespaceUri);
      _bodyHandler =
         envelope.getDispatcher().findBodyHandler(
            envelopeVersion,
            envelope.getSoapAction(),
            _namespaceUri);
      _soapBinding = _bodyHandler.getSoapBinding();
   }

   private enum Match {
      MATCH, SKIP, MISMATCH,
   }

   private static Match matchFieldWithElementName(VmodlField param, String name) {
      if (name != null && name.equals(param.getWsdlName())) {
         return Match.MATCH;
      } else {
         return param.isOptional() ? Match.SKIP : Match.MISMATCH;
      }
   }

   private static ManagedMethod findManagedMethod(
         String wsdlName,
         ManagedObjectType moType,
         VmodlVersion version) throws UnmarshallException {
      ManagedMethod managedMethod = moType.getWsdlMethod(wsdlName);
      if (managedMethod == null || !managedMethod.isVisible(version)) {
         throw new UnmarshallException(String.format(
            "Invalid managed method '%1$s' requested for "
            + "Managed Object Type '%2$s' version '%3$s'",
            wsdlName,
            moType,
            version));
      }
      return managedMethod;
   }

   @Override
   public StackContext getNestedContext(QName name, Map<QName, String> attrs)
         throws UnmarshallException {
      // The first child must be the target-object element named by Fields.THIS_ELEMENT_NAME. The
      // binding reads the reference from the shared reader, and null is returned so no context is
      // pushed for it.
      if (_moRef == null) {
         // Expect moRef
         if (!Fields.THIS_ELEMENT_NAME.equals(name.getLocalPart())) {
            throw new UnmarshallException(String.format(
                  "Missing request target object (found '%1$s')", name));
         }
         _moRef = _soapBinding.deserializeThisField(_input);
         _moType = _soapBinding.getMoType(_moRef);
         if (_moType == null) {
            throw new UnmarshallException(String.format(
               "Invalid request target object type '%1$s'", _moRef.getType()));
         }
         return null;
      }

      // A Fetch call names a property instead of passing parameters. The text of each prop element
      // reaches setPropertyName through a PropertyStackContext.
      if ("Fetch".equals(_methodName)) {
         if (!"prop".equals(name.getLocalPart())) {
            throw new UnmarshallException(
                  "Managed property missing from request");
         }
         return new PropertyStackContext(this);
      }

      if (_managedMethod == null) {
         _managedMethod =
               findManagedMethod(_methodName, _moType, _soapBinding.getVersion());
         _params = _managedMethod.getParameters();
         _args = new Object[_params.length];
         _argIndex = 0;
      }

      Match match;
      VmodlField param = null;
      // Optional parameters whose name does not match are left null and passed over. Example with
      // parameters (a optional, b required, c optional) and element b: a is skipped, b matches,
      // args[1] is set and the index becomes 2. A later element a then skips c, the index reaches
      // 3, and parsing fails with too many arguments.
      do {
         // Also when the optional parameters skipped so far were the last ones
         if (_argIndex >= _params.length) {
            throw new UnmarshallException(String.format("Too many arguments passed to managed method '%1$s'",
                _managedMethod.getWsdlName()));
         }
         param = _params[_argIndex];
         match = matchFieldWithElementName(param, name.getLocalPart());
         if (match == Match.SKIP) {
            _argIndex++;
         }
      } while (match == Match.SKIP);

      // A required parameter cannot be passed over, so an element with a different name at this
      // point reports that parameter as missing.
      if (match == Match.MISMATCH) {
         throw new UnmarshallException(
               String.format("Missing required parameter '%1$s'", param.getName()));
      }

      // The binding reads the value from the shared reader, and returning null keeps this context
      // on top of the stack.
      _args[_argIndex++] = _soapBinding.deserializeParam(param, _input);
      return null;
   }

   @Override
   public int nextParsingEvent(XMLStreamReader input) throws XMLStreamException {
      // After an array parameter, the reader's current event is returned without advancing, so the
      // main loop handles that event itself. Otherwise, including before any method is resolved,
      // the reader advances.
      if (_params != null) {
         VmodlField lastParsed = _params[_argIndex - 1];
         if (lastParsed.getType().getKind() == VmodlType.Kind.ARRAY) {
             return _input.getEventType();
         }
      }
      return input.next();
   }

   /**
    * Resolves the property on the target type and replaces the method with the property's
    * accessor, called with an empty argument array.
    */
   public void setPropertyName(String propertyName)
      throws UnmarshallException {
      ManagedProperty property = _moType.getManagedProperty(propertyName);
      if (property == null) {
          throw new UnmarshallException(String.format("Request contains invalid managed property '%1$s'", propertyName));
      }
      _managedMethod = property.getAccessor();
      _args = EMPTY_ARGS;
   }

   public DeserializedRequest getDeserializedRequest() throws UnmarshallException {
      if (_moType == null) {
         throw new UnmarshallException("Missing request target object");
      }
      // With no parameter elements, the method was never resolved during parsing. It is resolved
      // here with an all-null argument array.
      if (_managedMethod == null) {
         // This happens for methods without any arguments
         _managedMethod =
         findManagedMethod(_methodName, _moType, _soapBinding.getVersion());
         _args = new Object[_managedMethod.getParameters().length];
      }
      VmodlField[] params = _managedMethod.getParameters();
      // Any null slot for a non-optional parameter fails, including required parameters that come
      // after the last element received.
      for (int i = 0; i < params.length; i++) {
         if (_args[i] == null && !params[i].isOptional()) {
            throw new UnmarshallException(String.format(
                  "Request missing value for required parameter '%1$s' to method '%2$s'",
                  params[i].getName(),
                  _methodName));
         }
      }
      return new DeserializedRequestImpl(_bodyHandler, _moRef, _managedMethod, _args);
   }

   public BodyHandler getBodyHandler() {
      return _bodyHandler;
   }
}
