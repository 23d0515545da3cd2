/*
 * Turns a raw SOAP request into a call on the right body handler, or into an error activation when
 * that fails. Handlers are registered into three maps: exact version URI, default handler by
 * method namespace, and plain namespace. findBodyHandler consults them in a fixed order of
 * preference. dispatch creates a SingleRequestDispatcher for each request, which holds that
 * request's state and runs a fixed sequence: build the response, resolve or create the session,
 * parse the envelope, fill the request context, then hand off to the handler with the next and
 * completion steps. Failures along the way become a DispatchErrorActivationImpl sent to the step
 * after the completion step.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.fault.InvalidRequest;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.exception.UnmarshallException;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.impl.XMLFactories;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.util.CharSequenceReader;
import com.vmware.vim.vmomi.core.util.SHA1HashGenerator;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.BodyHandler;
import com.vmware.vim.vmomi.server.Constants;
import com.vmware.vim.vmomi.server.DeserializedRequest;
import com.vmware.vim.vmomi.server.Dispatcher;
import com.vmware.vim.vmomi.server.common.ChainedProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.ResponseImpl;
import com.vmware.vim.vmomi.server.exception.ServiceUnavailableException;
import com.vmware.vim.vmomi.server.exception.UnsupportedVersionException;
import com.vmware.vim.vmomi.server.impl.unmarshaller.EnvelopeStackContext;
import com.vmware.vim.vmomi.server.impl.unmarshaller.RequestUnmarshaller;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionManager;
import com.vmware.vim.vmomi.server.util.DiagnosticContextUtils;

import java.util.HashMap;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dispatcher that looks up body handlers by version URI, by default version
 * URI (keyed by namespace) and by namespace.
 */
public class DispatcherImpl implements Dispatcher {
   private final Log _logger = LogFactory.getLog(getClass());

   /**
    * Exact version URI to handler; consulted first, by envelope version or by SOAPAction.
    */
   private final HashMap<String, BodyHandler> _versionUriHandlers =
         new HashMap<String, BodyHandler>();
   /**
    * Fallback handlers for a SOAPAction with no exact version match. Lookups use the method
    * namespace as key, and setDefaultVersionUriHandlers fills the map by each handler's supported
    * namespace.
    */
   private final HashMap<String, BodyHandler> _defaultVersionUriHandlers =
         new HashMap<String, BodyHandler>();
   /**
    * Last-resort handlers keyed by method namespace, used when neither an envelope version nor a
    * non-empty SOAPAction was given.
    */
   private final HashMap<String, BodyHandler> _namespaceHandlers =
         new HashMap<String, BodyHandler>();
   private final SessionManager _sessionManager;

   public DispatcherImpl(final SessionManager sessionManager) {
      _sessionManager = sessionManager;
   }

   @Override
   public void addVersionUriHandler(final String versionUri, final BodyHandler handler) {
      if (_logger.isDebugEnabled()) {
         _logger.debug(String.format("Adding handler for version URI %1$s", versionUri));
      }
      // A later handler with the same key replaces the earlier one; the same holds for the other
      // two maps.
      _versionUriHandlers.put(versionUri, handler);
   }

   @Override
   public void addDefaultVersionUriHandler(String versionUri, BodyHandler handler) {
      if (_logger.isDebugEnabled()) {
         _logger.debug(String.format("Adding default handler for version URI %1$s", versionUri));
      }
      _defaultVersionUriHandlers.put(versionUri, handler);
   }

   public void addNamespaceHandler(final String namespace, final BodyHandler handler) {
      if (_logger.isDebugEnabled()) {
         _logger.debug(String.format("Adding handler for namespace %1$s", namespace));
      }
      _namespaceHandlers.put(namespace, handler);
   }

   /**
    * A handler that declares a version URI goes into the version map only; otherwise it is filed
    * under its namespace. This path never fills the default map.
    */
   public void addBodyHandler(BodyHandler handler) {
      String supportedVersionUri = handler.getSupportedVersionUri();
      if (supportedVersionUri != null) {
         addVersionUriHandler(supportedVersionUri, handler);
      } else {
         addNamespaceHandler(handler.getSupportedNamespace(), handler);
      }
   }

   public void setVersionUriHandlers(List<BodyHandler> handlers) {
      for (BodyHandler handler : handlers) {
         addVersionUriHandler(handler.getSupportedVersionUri(), handler);
      }
   }

   public void setDefaultVersionUriHandlers(List<BodyHandler> handlers) {
      for (BodyHandler handler : handlers) {
         // Keyed by supported namespace, not by version URI, because findBodyHandler looks
         // defaults up by the request's method namespace.
         addDefaultVersionUriHandler(handler.getSupportedNamespace(), handler);
      }
   }

   public void setNamespaceHandlers(List<BodyHandler> handlers) {
      for (BodyHandler handler : handlers) {
         addNamespaceHandler(handler.getSupportedNamespace(), handler);
      }
   }

   /**
    * Picks a handler by preference: envelope version, then SOAPAction, then method namespace.
    * Example: with no envelope version, a SOAPAction "urn:x/1" that has no exact match, and a
    * default handler registered for namespace "urn:x", that default handler is returned. With no
    * SOAPAction at all, the namespace map is used instead. Throws UnsupportedVersionException when
    * the chosen path finds nothing.
    */
   public BodyHandler findBodyHandler(final String envelopeVersion,
                                      final String soapAction,
                                      final String methodNamespace)
         throws UnsupportedVersionException {
      BodyHandler handler = null;

      // An envelope version decides alone: an unknown one fails at once, without falling back to
      // the SOAPAction or the namespace.
      if (envelopeVersion != null) {
         handler = _versionUriHandlers.get(envelopeVersion);
         if (null == handler) {
            throw new UnsupportedVersionException(
                  String.format("Request envelope version '%1$s' is not supported",
                                envelopeVersion));
         }
         if (_logger.isDebugEnabled()) {
            _logger.debug(String.format("Found handler for envelope version '%1$s'",
                                        envelopeVersion));
         }
      } else if (soapAction != null && soapAction.length() > 0) {
         // A non-empty SOAPAction is looked up as a version URI, then as a namespace default.
         // Failing both throws instead of falling through to the namespace map; an empty
         // SOAPAction skips this branch entirely.
         handler = _versionUriHandlers.get(soapAction);
         if (handler == null) {
            // Try to get default version handler for namespace
            handler = _defaultVersionUriHandlers.get(methodNamespace);
            if (handler == null) {
               throw new UnsupportedVersionException(
                     String.format(
                           "Request version '%1$s' and namespace '%2$s' are not supported",
                           soapAction, methodNamespace));
            }
            if (_logger.isDebugEnabled()) {
               _logger.debug(String.format(
                     "Unrecognized request version '%1$s', using default handler for '%2$s'",
                     soapAction, handler.getSupportedVersionUri()));
            }
         } else {
            if (_logger.isDebugEnabled()) {
               _logger.debug(String.format("Found handler for SOAPAction version '%1$s'",
                                           soapAction));
            }
         }
      }

      // Reached only when neither an envelope version nor a non-empty SOAPAction was given, since
      // those branches either set the handler or throw.
      if (handler == null) {
         handler = _namespaceHandlers.get(methodNamespace);
         if (handler == null) {
            throw new UnsupportedVersionException(
                  String.format("Request method namespace '%1$s' is not supported",
                                methodNamespace));
         }
         if (_logger.isDebugEnabled()) {
            _logger.debug(String.format("Found handler for namespace '%1$s'",
                                        methodNamespace));
         }
      }

      return handler;
   }

   @Override
   public void dispatch(final Request request, final ChainedProcessingStep<Activation, Activation> nextStep,
                        final ChainedProcessingStep<Activation, Activation> completionStep) {
      // A new helper for each call keeps per-request state off this shared dispatcher.
      SingleRequestDispatcher srd =
            new SingleRequestDispatcher(request, nextStep, completionStep);
      srd.dispatch();
   }

   /**
    * Holds one request's state. Fields are filled in step order, so later steps read what earlier
    * ones set, and the error path must cope with any of them still being null.
    */
   private class SingleRequestDispatcher {
      private final Request _request;
      private final ChainedProcessingStep<Activation, Activation> _nextStep;
      private final ChainedProcessingStep<Activation, Activation> _completionStep;

      private Session _session;
      private Response _response;
      private EnvelopeStackContext _envelopeStackContext;
      private DeserializedRequest _deserializedRequest;


      public SingleRequestDispatcher(final Request request, final ChainedProcessingStep<Activation, Activation> nextStep,
                                     final ChainedProcessingStep<Activation, Activation> completionStep) {
         _request = request;
         _nextStep = nextStep;
         _completionStep = completionStep;
      }

      /**
       * The response and session are created before parsing, so even a malformed request gets an
       * error reply carrying the session cookie. translateToInvalidRequest always throws, so
       * populateRequestContext never runs after a parse failure.
       */
      public void dispatch() {
         try {
            logRequestBodyIfNeeded();
            createResponse();
            resolveSessionFromRequest();
            putSessionIntoResponse();
            try {
               parseRequest();
               extractDeserializedRequest();
            } catch (XMLStreamException e) {
               translateToInvalidRequest(e);
            } catch (UnmarshallException e) {
               translateToInvalidRequest(e);
            }
            populateRequestContext();
            handleBody();
         } catch (ServiceUnavailableException e) {
            dispatchInternalServerError(e);
         } catch (RuntimeException e) {
            dispatchInternalServerError(e);
         }
      }

      private void logRequestBodyIfNeeded() {
         // The whole body is logged only when debug logging is on and the system property
         // vlsi.debug.server.logRequests is true.
         if (_logger.isDebugEnabled() &&
             Boolean.getBoolean(Constants.Debug.REQUEST_BODY_LOGGING)) {
            _logger.debug(String.format("Request body:\n%1$s", _request.getRequestBody()));
         }
      }

      private void createResponse() {
         // The correlator is copied so the reply can be matched to its request.
         _response = new ResponseImpl(_request.getCorrelator());
      }

      private void resolveSessionFromRequest() throws ServiceUnavailableException {
         String sessionId = _request.getSessionCookie();
         if (_logger.isDebugEnabled()) {
            // Only a truncated SHA-1 hash of the cookie is logged, never the cookie itself.
            _logger.debug("Request session cookie is " +
                          SHA1HashGenerator.generateTruncated(sessionId));
         }
         // A missing or unknown cookie leads to a new session created under that id; only a newly
         // created session is given the request's binding info.
         _session = _sessionManager.getSession(sessionId);
         if (null == _session) {
            _session = _sessionManager.createSession(sessionId);
            if (null == _session) {
               throw new ServiceUnavailableException("Failed to create session");
            }
            _session.setBindingInfo(_request.getBindingInfo());
         }
      }

      private void putSessionIntoResponse() {
         // The response always carries the resolved session's id, so a client whose cookie was
         // unknown learns the id of the session now in use.
         _response.setSessionCookie(_session.getId());
         _response.setSessionCookiePath(_request.getSessionCookiePath());
      }

      private void parseRequest() throws XMLStreamException, UnmarshallException {
         XMLInputFactory xmlInputFactory = XMLFactories.getInputFactory();
         XMLStreamReader input =
               xmlInputFactory.createXMLStreamReader(new CharSequenceReader(_request.getRequestBody()));

         // The unmarshaller gets the outer dispatcher and the SOAPAction. The envelope state is
         // kept even if extracting the request fails later, so getBodyHandler can still use it.
         RequestUnmarshaller unmarshaller =
               new RequestUnmarshaller(DispatcherImpl.this, _request.getSoapAction(), input);
         _envelopeStackContext = unmarshaller.parseRequest();
      }

      private void extractDeserializedRequest() throws UnmarshallException {
         _deserializedRequest = _envelopeStackContext.getDeserializedRequest();
      }

      private void populateRequestContext() {
         // A request without a diagnostic context gets a generated one; an empty
         // RequestContextImpl is created first if the request had no context at all. The possibly
         // new context is then stored on the request.
         RequestContext requestContext = _deserializedRequest.getRequestContext();
         // Generate a diagnostic context when the request did not carry one
         if (DiagnosticContextUtils.getDiagnosticContext(requestContext) == null) {
            if (requestContext == null) {
               requestContext = new RequestContextImpl();
            }
            DiagnosticContextUtils.generateDiagnosticContext(requestContext);
         }

         _request.setRequestContext(requestContext);
      }

      /**
       * ManagedObjectNotFound is answered here with a warning and an error activation; any other
       * RuntimeException goes back to dispatch and is logged as an internal error.
       */
      private void handleBody() {
         try {
            getBodyHandler().handleBody(
                    _deserializedRequest, _request, _response, _session, _nextStep, _completionStep);
         } catch (ManagedObjectNotFound e) {
            _logger.warn("Managed object doesn't exist", e);
            completeErrorActivation(e);
         }
      }

      /**
       * Prefers the handler of the deserialized request, then the one on the parsed body's method;
       * returns null when parsing never got that far.
       */
      private BodyHandler getBodyHandler() {
         if (_deserializedRequest != null) {
            return _deserializedRequest.getBodyHandler();
         } else if (_envelopeStackContext != null && _envelopeStackContext.getBody() != null &&
               _envelopeStackContext.getBody().getMethod() != null) {
            return _envelopeStackContext.getBody().getMethod().getBodyHandler();
         } else {
            return null;
         }
      }

      /**
       * Takes the version from the request's handler when one can be found, so the fault uses that
       * binding's version; without a handler the activation falls back to version0. The error goes
       * to the step after the completion step, not to the completion step itself.
       */
      private void completeErrorActivation(Exception e) {
         final VmodlVersion version;
         final BodyHandler bodyHandler = attemptBodyHandlerRetrieval();
         if (bodyHandler != null) {
            version = bodyHandler.getSoapBinding().getVersion();
         } else {
            version = null;
         }
         DispatchErrorActivationImpl errorActivation =
               new DispatchErrorActivationImpl(e, _response, _session, version);
         _completionStep.getNextStep().process(errorActivation);
      }

      /**
       * Recovers a handler after a failure in three tries. First it uses existing parse state.
       * Next it reparses while ignoring errors, which helps when the failure happened before
       * parsing ran, such as during session resolution. Last it looks up the SOAPAction alone,
       * with null envelope version and namespace. If that lookup throws, a warning is logged and
       * null is returned.
       */
      private BodyHandler attemptBodyHandlerRetrieval() {
         BodyHandler bodyHandler = getBodyHandler();
         if (bodyHandler == null) {
            try {
               parseRequest();
            } catch (Exception ex) {
               // Only the body handler is needed here, so parse errors are ignored
            }
            bodyHandler = getBodyHandler();
         }
         if (bodyHandler == null) {
            try {
               bodyHandler = findBodyHandler(null, _request.getSoapAction(), null);
            } catch (UnsupportedVersionException ex) {
               _logger.warn(String.format(
                        "Error getting body handler for request with soap-action %s: %s. Using default non-internal namespace to marshal the response now.",
                        _request.getSoapAction(),
                        ex.getMessage()));
            }
         }
         return bodyHandler;
      }

      private void dispatchInternalServerError(Exception e) {
         _logger.error("Internal server error during dispatch", e);
         completeErrorActivation(e);
      }

      /**
       * Always throws, after logging; the parse exception's message becomes the InvalidRequest
       * message.
       */
      private void translateToInvalidRequest(final Throwable e) {
          _logger.error("Invalid request", e);
          final InvalidRequest fault = new InvalidRequest();
          fault.setMessage(e.getMessage());
          throw fault;
      }
   }
}
