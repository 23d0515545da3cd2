package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;
import com.vmware.vim.vmomi.core.types.ComplexType;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.ManagedObjectType;
import com.vmware.vim.vmomi.core.types.VmodlArrayType;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.util.SHA1HashGenerator;
import com.vmware.vim.vmomi.core.util.ServiceObjectUtil;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.LocalClient;
import com.vmware.vim.vmomi.server.mob.Authenticator;
import com.vmware.vim.vmomi.server.mob.Request;
import com.vmware.vim.vmomi.server.mob.Responder;
import com.vmware.vim.vmomi.server.mob.Response;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents a task that handles a user's request, performs any
 * authentication, and constructs the view (HTML result page) for it. Any action
 * taken is based on the information provided on the HTTP request object and
 * any attached session information.
 * <p>
 * The HTML result is rendered in this task after handling the request if the
 * request is a GET. If the request is a POST, the method is invoked
 * asynchronously and the result is rendered once the invocation completes.
 * The result is not written to the user directly by this task; instead it is
 * collected in a {@link Response} object which is handed to the
 * {@link Responder}.
 */
public class MobTask implements Runnable {
   private static Log _logger = LogFactory.getLog(MobTask.class);

   // The user request on which this task operates
   private final Request                           _request;
   private final HttpServletRequest                _servletRequest;
   // Writer to which the resulting HTML document is written
   private final PrintWriter                       _responseWriter;
   // Context under which the task should be executed
   private final AdapterServer                     _adapterServer;
   private final LocalClient                       _localClient;
   private final ManagedObject[]                   _rootObjects;
   private final VmodlVersion                      _version;
   private final SampleValueGenerator              _generator;
   private Session                                 _session;
   private final VmodlContext                      _context;
   private final SessionManager                    _sessionManager;
   private final Authenticator                     _authenticator;
   private final Responder                         _responder;
   private final String                            _urlPath;
   private final String                            _logoutPath;
   private final String                            _logoutFinishPath;
   // Response that is returned back to the client
   private final Response                          _response;

   public static final String SESSION_NONCE_NAME         = "vmware-session-nonce";

   // Strings used for HTTP authentication
   private static final String AUTH_CHALLENGE_REALM   = "VMware vSphere API Browser";

   private static final String LOGOUT_PATH = "logout";
   private static final String LOGOUT_FINISH_PATH = "logout/finish";

   public MobTask(Request request, AdapterServer adapterServer,
                  LocalClient localClient, SessionManager sessionManager, Authenticator authenticator,
                  SampleValueGenerator generator, VmodlVersion version,
                  VmodlContext context, ManagedObject[] rootObjects,
                  Responder responder, String urlPath)
   {
      _request = request;
      _servletRequest = request.getServletRequest();
      _adapterServer = adapterServer;
      _localClient = localClient;
      _sessionManager = sessionManager;
      _authenticator = authenticator;
      _generator = generator;
      _version = version;
      _context = context;
      _rootObjects = new ManagedObject[rootObjects.length];
      for (int i=0;i<rootObjects.length;i++) {
          _rootObjects[i] = ServiceObjectUtil.adaptService(rootObjects[i]);
      }
      _responder = responder;

      _response = new ResponseImpl();
      _urlPath = urlPath;
      _responseWriter = new PrintWriter(_response.getWriter(), true);
      _logoutPath = urlPath + "/" + LOGOUT_PATH;
      _logoutFinishPath = urlPath + "/" + LOGOUT_FINISH_PATH;
   }

   /*
    * Hands the response to the responder and releases the session.
    */
   void returnResponse() {
      _responder.returnResponse(_request, _response);

      if (_session != null) {
         _session.returnSession();
      }
   }

   private Session resolveSession() {
      Cookie sessionCookie = MobServletUtils.getSessionCookie(_servletRequest);
      Session session = null;
      if (null != sessionCookie) {
         String sessionId = sessionCookie.getValue();
         if (_logger.isDebugEnabled()) {
            _logger.debug("Request session cookie is " + SHA1HashGenerator.generateTruncated(sessionId));
         }
         session = _sessionManager.getSession(sessionId);
         if (session == null && _logger.isWarnEnabled()) {
            _logger.warn("Invalid session cookie is " + SHA1HashGenerator.generateTruncated(sessionId));
         }
      } else if (_logger.isDebugEnabled()) {
         _logger.debug("No session cookie specified");
      }

      if (session == null) {
         // We didn't find a session for this request so we will create one
         session = _sessionManager.createSession();
         if (session == null) {
            // The session could not be created
            _response.setServerFault(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return null;
         }

         if (_logger.isDebugEnabled()) {
            _logger.debug("Created session with id " + SHA1HashGenerator.generateTruncated(session.getId()));
         }
      }

      _response.setSessionCookie(session.getId());
      return session;
   }

   /*
    * Tries to find a session matching the HTTP request or create one if necessary. Then, it ensures the request is
    * authenticated. It may either attempt to authenticate the request or issue an authentication challenge to the
    * client, causing the HTTP request to fail.
    */
   private boolean authenticate(RequestCredentials credentials) {
      _session = resolveSession();
      if (_session == null) {
         // Could not create a session
         return false;
      }

      // The user is already authenticated
      if (_session.getAuthData() != null) {
         return true;
      }

      /*
       * The session is being newly created, but the client sent a cookie for a different session. In that case
       * force re-authentication rather than using the just created session
       */
      Cookie cookie = MobServletUtils.getSessionCookie(_servletRequest);
      if (cookie != null && !_session.getId().equals(cookie.getValue())) {
         _response.setAuthChallenge(AUTH_CHALLENGE_REALM);
         return false;
      }

      // Lets the Authenticator authenticate the session. The authenticator
      // may return the authenticated session data or null
      SessionAuthData authData = credentials.authenticate(_authenticator, _session);
      if (authData == null) {
         // The authenticator may have set the authentication data
         // on the session directly
         if (_session.getAuthData() == null) {
            _response.setAuthChallenge(AUTH_CHALLENGE_REALM);
            return false;
         } else {
            return true;
         }
      } else {
         // Authentication succeeded
         if (_session.getAuthData() == null) {
            _session.setAuthData(authData);
         } else {
            // The authenticator already set auth data on the session;
            // that data takes precedence over the returned one
            _logger.warn(String
                .format("Ignoring SessionAuthData %s returned by the "
                        + "Authenticator." +
                        "Using the SessionAuthData %s that the Authenticator has set"
                        +
                        "directly to the session", authData,
                        _session.getAuthData()));
         }
      }
      return true;
   }

   private static String escapeHtml(String text) {
      if (text == null) {
         return null;
      }
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   private MobRenderer createRenderer(RequestSettings settings) {
      return new MobRenderer(_localClient, _version, _session,
                _generator, _urlPath, settings, _context);
   }

   private void handleComplexObjectGet(ManagedObject mObject, ManagedObjectType moType, RequestSettings settings) {
      // A GET with a co-path must be for a complex object
      ObjectGetter objGetter = new ObjectGetter(_localClient, _version, _session, _context);
      Object obj = objGetter.getObjectAtPath(mObject, settings.getCoPath());
      if (obj == null) {
         if (_logger.isWarnEnabled()) {
            _logger.warn(String.format("No such object in type %s at property path %s",
                       settings.resolveDisplayName(moType), settings.getCoPath()));
         }
         _response.setServerFault(HttpServletResponse.SC_NOT_FOUND);
         return;
      }

      _responseWriter.print(FormatStrings.PAGE_START);

      VmodlType type = _context.getVmodlTypeMap().getDynamicVmodlType(obj);
      if (type == null) {
         if (_logger.isWarnEnabled()) {
            _logger.warn("Complex object is not a VMODL type");
         }
         _response.setServerFault(HttpServletResponse.SC_NOT_FOUND);
         return;
      }

      _responseWriter.format(FormatStrings.DO_PROP_TABLE_START,
                settings.resolveHomeUrl(_urlPath),
                settings.resolveDisplayName(type),
                escapeHtml(mObject._getRef().getValue()),
                escapeHtml(settings.getCoPath()));

      MobRenderer mobRenderer = createRenderer(settings);

      if (type.getKind() == VmodlType.Kind.ARRAY) {
         // Render each array item in its own row
         int length = Array.getLength(obj);
         for (int i = 0; i < length; i++) {
            Object item = Array.get(obj, i);
            ComplexType itemType = (ComplexType) _context.getVmodlTypeMap().getDynamicVmodlType(item);
            _responseWriter.format(FormatStrings.PROPERTY_START_FORMAT,
                        Integer.toString(i),
                        itemType.getWsdlName());
            mobRenderer.renderEmbeddedComplexObject(mObject._getRef(), item, itemType,
                                             settings.getCoPath(), _responseWriter);
            _responseWriter.format(FormatStrings.PROPERTY_END);
         }
      } else {
         mobRenderer.renderComplexObject(mObject._getRef(), obj, (ComplexType)type,
                           settings.getCoPath(), _responseWriter);
      }
      _responseWriter.print(FormatStrings.TABLE_END);
      _responseWriter.print(FormatStrings.PAGE_END);
   }

   private void handleMethodGet(ManagedObject mObject, ManagedObjectType moType, RequestSettings settings) {
      _responseWriter.print(FormatStrings.PAGE_START);

      ManagedMethod managedMethod = moType.getWsdlMethod(settings.getMethod());
      if (managedMethod == null) {
         // Invalid VMODL method
         if (_logger.isWarnEnabled()) {
            _logger.warn(String.format("No such method %s in type %s",
                       settings.getMethod(),
                       settings.resolveDisplayName(moType)));
         }
         _response.setServerFault(HttpServletResponse.SC_NOT_FOUND);
         return;
      }

      MobRenderer mobRenderer = createRenderer(settings);
      mobRenderer.renderMethod(mObject, moType, managedMethod, null, null, _session.getSessionNonce(), _responseWriter);
      _responseWriter.print(FormatStrings.PAGE_END);
   }

   private void handleRootObjectsGet(RequestSettings settings) {
      _responseWriter.print(FormatStrings.PAGE_START);
      for (ManagedObject mObject : _rootObjects) {
          ManagedObjectType moType = (ManagedObjectType) _context.getVmodlTypeMap().getDynamicVmodlType(mObject);
          // A GET without a moid renders all root objects
          _responseWriter.format(FormatStrings.MO_PROP_TABLE_START,
                  settings.resolveHomeUrl(_urlPath),
                  _urlPath,
                  settings.resolveDisplayName(moType),
                  escapeHtml(mObject._getRef().getValue()));

          MobRenderer mobRenderer = createRenderer(settings);
          mobRenderer.renderManagedObject(mObject, moType, _responseWriter);
          _responseWriter.print(FormatStrings.TABLE_END);
          _responseWriter.print("<br/>");
      }
      _responseWriter.print(FormatStrings.PAGE_END);

   }

   private void handleManagedObjectGet(ManagedObject mObject, ManagedObjectType moType, RequestSettings settings) {
      _responseWriter.print(FormatStrings.PAGE_START);

      _responseWriter.format(FormatStrings.MO_PROP_TABLE_START,
                _urlPath,
                _urlPath,
                settings.resolveDisplayName(moType),
                escapeHtml(mObject._getRef().getValue()));


      MobRenderer mobRenderer = createRenderer(settings);
      mobRenderer.renderManagedObject(mObject, moType, _responseWriter);
      _responseWriter.print(FormatStrings.TABLE_END);
      _responseWriter.print(FormatStrings.PAGE_END);
   }

   private void handleGet(RequestSettings settings) {
      if (_servletRequest.getRequestURI().equals(_logoutPath)) {
         _response.setRedirect(_logoutFinishPath);
         _session.closeSession();

         // Clear the session cookie
         _response.setSessionCookie(null);
         return;
      }

      if (!settings.hasMoId()) {
         handleRootObjectsGet(settings);
         return;
      }

      ManagedObject mObject = _adapterServer.lookupManagedObject(settings.getMoId());
      if (mObject == null) {
         if (_logger.isWarnEnabled()) {
            _logger.warn(String.format("No such object %s", settings.getMoId()));
         }
         _response.setServerFault(HttpServletResponse.SC_NOT_FOUND);
         return;
      }

      ManagedObjectType moType = (ManagedObjectType) _context.getVmodlTypeMap().getDynamicVmodlType(mObject);
      if (settings.hasMethod()) {
         handleMethodGet(mObject, moType, settings);
      } else if (settings.hasCoPath()) {
         handleComplexObjectGet(mObject, moType, settings);
      } else {
         handleManagedObjectGet(mObject, moType, settings);
      }
   }

   /*
    * A POST invokes a method and can potentially change the state of the system. Its parameters are the method
    * arguments
    */
   private void handlePost(RequestSettings params) {
      // Verify the session nonce
      String sessionNonce = _servletRequest.getParameter(SESSION_NONCE_NAME);

      if (sessionNonce == null || !sessionNonce.equals(_session.getSessionNonce())) {
         try {
             String action = params.resolveMethodAction(_urlPath, params.getMoId(), params.getMethod());
             String body =
                   String.format(FormatStrings.XSRF_ERROR_BODY, action);
   
            _response.setServerFault(HttpServletResponse.SC_FORBIDDEN);
            _responseWriter.write(body);
   
            returnResponse();
            return;
         } catch (UnsupportedEncodingException e) {
            if (_logger.isWarnEnabled()) {
                _logger.warn("Bad encoding",e);
            }
         }
      }

      ManagedObject mObject = _adapterServer.lookupManagedObject(params.getMoId());
      if (mObject == null) {
         if (_logger.isWarnEnabled()) {
            _logger.warn(String.format("No such object %s", params.getMoId()));
         }
         _response.setServerFault(HttpServletResponse.SC_NOT_FOUND);
         returnResponse();
         return;
      }

      ManagedObjectType moType = (ManagedObjectType) _context.getVmodlTypeMap().getDynamicVmodlType(mObject);
      String method = params.getMethod();
      ManagedMethod managedMethod = moType.getWsdlMethod(method);
      if (managedMethod == null) {
         if (_logger.isWarnEnabled()) {
            _logger.warn(String.format("No such method %s in type %s",
                       method, moType.getWsdlName()));
         }
         _response.setServerFault(HttpServletResponse.SC_NOT_FOUND);
         returnResponse();
         return;
      }

      MobRenderer mobRenderer = createRenderer(params);

      ArrayList<Object> args = new ArrayList<Object>();
      Exception error = null;
      try {
         Iterator<VmodlField> itr = Arrays.asList(managedMethod.getParameters()).iterator();
         while (itr.hasNext()) {
            VmodlField param = itr.next();
            String paramName = param.getWsdlName();
            VmodlType paramType = param.getType();
            VmodlType.Kind kind = paramType.getKind();

            String value = _servletRequest.getParameter(paramName);

            if (value == null || value.isEmpty()) {
                if (param.isOptional()) {
                    if (kind == VmodlType.Kind.ARRAY) {
                       VmodlArrayType arrayType = (VmodlArrayType) paramType;
                       // Optional empty array parameters are not null
                       args.add(arrayType.newInstance(0));
                    } else {
                       args.add(null);
                    }
                } else {
                    if (_logger.isWarnEnabled()) {
                        _logger.warn(String.format("Unset non-optional parameter %s", paramName));
                    }
                    InvalidArgument e = new InvalidArgument();
                    e.setInvalidProperty(paramName);
                    throw e;
                }
            } else {
                if (kind != VmodlType.Kind.ANY &&
                    kind != VmodlType.Kind.DATA_OBJECT &&
                    kind != VmodlType.Kind.FAULT &&
                    kind != VmodlType.Kind.MOREF &&
                    kind != VmodlType.Kind.MANAGED_OBJECT &&
                    kind != VmodlType.Kind.ARRAY) {
                   // Pad simple parameter values provided by themselves with
                   // an element of the appropriate type
                   value = String.format("<%1$s xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"%2$s\">%3$s</%1$s>",
                                         param.getName(), paramType.getWsdlName(), value);
               } else if (kind == VmodlType.Kind.ARRAY) {
                   // Wrap array values in a dummy root element
                   value = String.format("<_dummy>%1$s</_dummy>", value);
               }

               Unmarshaller unmarshaller = _context.createRequestUnmarshaller(_version);
               try {
                   // Parse the argument into a VMODL object based on the
                   // parameter type
                   StringReader reader = new StringReader(value);
                   XMLInputFactory inputFactory = XMLInputFactory.newInstance();
                   inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
                   inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                   XMLStreamReader input = inputFactory.createXMLStreamReader(reader);
                   if (kind == VmodlType.Kind.ARRAY) {
                       // Move past the artificially added exterior element to
                       // the array element before calling the unmarshaller
                       input.nextTag();
                       input.nextTag();
                   }
                   Object paramValue = unmarshaller.unmarshal(param, input);
               
                   args.add(paramValue);
               } catch (Exception e) {
                   if (_logger.isWarnEnabled()) {
                      _logger.warn(String.format("Caught exception parsing argument to param %s The xml was:\n%s",paramName,value));
                   }
                   InvalidArgument ia = new InvalidArgument();
                   ia.setInvalidProperty(paramName);
                   throw ia;
               }
            }
         }

         // Invoke the VMODL method asynchronously; the future renders
         // the result once ready
         Future<Object> future = new MethodInvocationFuture(mObject, moType, managedMethod,
                                             _servletRequest.getParameterMap(),
                                             _responseWriter, mobRenderer,
                                             this, _session.getSessionNonce());

         Object[] argArray = new Object[args.size()];
         args.toArray(argArray);
         _localClient.invoke(mObject, managedMethod, argArray, _version, _session, future);
         return;
      } catch (RuntimeFault rf) {
         // The call produced a VMODL runtime fault - Render a result page
         // indicating how the invocation failed
         if (_logger.isWarnEnabled()) {
            _logger.warn("Caught runtime fault", rf);
         }
         error = rf;
      } catch (Throwable t) {
         if (_logger.isWarnEnabled()) {
            _logger.warn("Caught unexpected throwable", t);
         }
         SystemError systemError = new SystemError();
         systemError.setReason(t.toString());
         error = systemError;
      }

      // Render a results page with the error we got
      _responseWriter.print(FormatStrings.PAGE_START);

      mobRenderer.renderMethod(mObject, moType, managedMethod,
                  _servletRequest.getParameterMap(), error, _session.getSessionNonce(),
                  _responseWriter);
      _responseWriter.print(FormatStrings.PAGE_END);
      returnResponse();
   }

   /*
    * Entry point to the runnable task. Perform authentication and try to handle the user's request
    */
   @Override
   public void run() {
      // The logout finish page is served without authentication
      if (_servletRequest.getMethod().equals("GET") && _logoutFinishPath.equals(_servletRequest.getRequestURI())) {
         _responseWriter.print(FormatStrings.PAGE_START);
         _responseWriter.print(FormatStrings.LOGOUT_FINISH_PAGE);
         _responseWriter.print(FormatStrings.PAGE_END);

         returnResponse();
         return;
      }

      RequestCredentials credentials = new RequestCredentials(_servletRequest);
      if (authenticate(credentials)) {
         RequestSettings settings = new RequestSettings(_servletRequest);
         if (_servletRequest.getMethod().equals("GET")) {
            handleGet(settings);
            returnResponse();
         } else if (_servletRequest.getMethod().equals("POST")) {
            // handlePost returns the response itself, possibly asynchronously
            handlePost(settings);
         } else {
            // Only GET and POST are supported
            _response.setServerFault(HttpServletResponse.SC_NOT_IMPLEMENTED);
            returnResponse();
         }
      } else {
         // if authenticate returns false, it had also arranged to get some
         // kind of response sent to the client
         returnResponse();
      }
   }
}
