package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.common.ProcessingStep;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.common.Response;
import com.vmware.vim.vmomi.server.common.impl.SslBindingInfoImpl;
import com.vmware.vim.vmomi.server.common.impl.TcpBindingInfoImpl;
import com.vmware.vim.vmomi.server.http.VmomiRequestCustomizer;

import java.io.IOException;
import java.io.Reader;
import java.security.cert.X509Certificate;
import java.util.concurrent.RejectedExecutionException;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mortbay.util.ajax.Continuation;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Base servlet for SOAP requests.
 * <p>
 * Subclasses define doGet (POST goes there too) with their own way of waiting for the response.
 * They call processNewRequest with the object that the responder of the processing chain uses to
 * hand back the response (a Future, a Jetty continuation or a servlet 3.0 async context), and
 * completeRequest once the response is there.
 */
public abstract class VmomiServlet extends HttpServlet {
   private static final long serialVersionUID = 1L;

   protected static final Log _logger = LogFactory.getLog(VmomiServlet.class);

   /** Name of the session cookie; the N2R servlets read the same cookie. */
   public static final String SESSION_COOKIE_NAME = "vmware_soap_session";

   /** Bean of the Spring web context that gives the first step to a servlet built without one. */
   public static final String FIRST_STEP_BEAN = "firstStep";

   private static final String SOAP_ACTION_HEADER = "SOAPAction";
   private static final String CERTIFICATES_ATTRIBUTE = "javax.servlet.request.X509Certificate";

   /** The first processing step. */
   protected ProcessingStep<Request> _firstStep;

   /** Path of the session cookie; null gives the context path, or "/" for the root context. */
   protected String _sessionCookiePath;

   /** Called with each request once it is built; null for none. */
   private VmomiRequestCustomizer _requestCustomizer;

   /**
    * Creates a servlet whose first processing step is taken from the Spring web context on init.
    */
   protected VmomiServlet() {
   }

   protected VmomiServlet(ProcessingStep<Request> firstStep, String sessionCookiePath) {
      _firstStep = firstStep;
      _sessionCookiePath = sessionCookiePath;
   }

   @Override
   public void init() throws ServletException {
      super.init();
      if (_firstStep == null && getServletConfig() != null) {
         WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(
                        getServletConfig().getServletContext());
         @SuppressWarnings("unchecked")
         ProcessingStep<Request> firstStep = (ProcessingStep<Request>) ctx.getBean(FIRST_STEP_BEAN);
         _firstStep = firstStep;
      }
   }

   /**
    * Sets the customizer that may change each request built from a servlet request before the
    * request goes to the first step.
    */
   public void setRequestCustomizer(VmomiRequestCustomizer requestCustomizer) {
      _requestCustomizer = requestCustomizer;
   }

   @Override
   public void doPost(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
         throws ServletException, IOException {
      doGet(servletRequest, servletResponse);
   }

   /**
    * Call this method to process a new request; the response comes back through the future.
    *
    * @return true if the caller has to wait for the response; false if it has been written
    *         already
    */
   protected boolean processNewRequest(HttpServletRequest servletRequest,
                                       HttpServletResponse servletResponse,
                                       Future<Response> responseFuture)
         throws IOException, ServletException {
      return process(servletRequest, servletResponse, responseFuture);
   }

   /**
    * Call this method to process a new request; the response comes back through the continuation.
    */
   protected boolean processNewRequest(HttpServletRequest servletRequest,
                                       HttpServletResponse servletResponse,
                                       Continuation continuation)
         throws IOException, ServletException {
      return process(servletRequest, servletResponse, continuation);
   }

   /**
    * Call this method to process a new request; the response comes back through the async
    * context.
    */
   protected boolean processNewRequest(HttpServletRequest servletRequest,
                                       HttpServletResponse servletResponse,
                                       AsyncContext asyncContext)
         throws IOException, ServletException {
      return process(servletRequest, servletResponse, asyncContext);
   }

   private boolean process(HttpServletRequest servletRequest,
                           HttpServletResponse servletResponse,
                           Object responseHandle) throws IOException {
      RequestImpl request = buildRequest(servletRequest);
      request.setObject(responseHandle);
      if (_logger.isDebugEnabled()) {
         _logger.debug("Received request " + request.getCorrelator() + " for "
                       + request.getRequestUri());
      }
      try {
         _firstStep.process(request);
         return true;
      } catch (RejectedExecutionException e) {
         // A rejection handler may have stored the error response in place of the handle.
         Object response = request.getObject();
         if (response instanceof Response) {
            completeRequest(servletRequest, servletResponse, (Response) response);
         } else {
            servletResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
         }
         return false;
      }
   }

   private RequestImpl buildRequest(HttpServletRequest servletRequest) throws IOException {
      RequestImpl request = new RequestImpl();
      request.setRequestBody(readBody(servletRequest));
      request.setSoapAction(unquote(servletRequest.getHeader(SOAP_ACTION_HEADER)));
      request.setContentType(servletRequest.getContentType());
      request.setRequestUri(servletRequest.getRequestURI());
      request.setSessionCookie(getSessionCookie(servletRequest));
      request.setSessionCookiePath(
            _sessionCookiePath != null ? _sessionCookiePath : getContextCookiePath(servletRequest));

      TcpBindingInfoImpl bindingInfo = servletRequest.isSecure()
            ? new SslBindingInfoImpl(
                  (X509Certificate[]) servletRequest.getAttribute(CERTIFICATES_ATTRIBUTE))
            : new TcpBindingInfoImpl();
      bindingInfo.setPeerAddress(servletRequest.getRemoteAddr());
      bindingInfo.setPeerPort(servletRequest.getRemotePort());
      bindingInfo.setAddress(servletRequest.getLocalAddr());
      bindingInfo.setPort(servletRequest.getLocalPort());
      request.setBindingInfo(bindingInfo);
      if (_requestCustomizer != null) {
         _requestCustomizer.customizeRequest(servletRequest, request);
      }
      return request;
   }

   /**
    * Reads the body as text, in UTF-8 when the request names no charset.
    */
   private static CharSequence readBody(HttpServletRequest servletRequest) throws IOException {
      if (servletRequest.getCharacterEncoding() == null) {
         servletRequest.setCharacterEncoding("UTF-8");
      }
      StringBuilder body = new StringBuilder();
      Reader reader = servletRequest.getReader();
      char[] buffer = new char[8192];
      for (int n; (n = reader.read(buffer)) != -1; ) {
         body.append(buffer, 0, n);
      }
      return body;
   }

   /**
    * The SOAPAction header is a quoted string, e.g. "urn:x/1".
    */
   private static String unquote(String value) {
      if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
         return value.substring(1, value.length() - 1);
      }
      return value;
   }

   private static String getSessionCookie(HttpServletRequest servletRequest) {
      Cookie[] cookies = servletRequest.getCookies();
      if (cookies != null) {
         for (Cookie cookie : cookies) {
            if (SESSION_COOKIE_NAME.equals(cookie.getName())) {
               return cookie.getValue();
            }
         }
      }
      return null;
   }

   private static String getContextCookiePath(HttpServletRequest servletRequest) {
      String contextPath = servletRequest.getContextPath();
      return contextPath != null && !contextPath.isEmpty() ? contextPath : "/";
   }

   /**
    * Call this method to write a response: status 500 for a fault, 200 otherwise, the session
    * cookie and the SOAP body.
    */
   protected void completeRequest(HttpServletRequest servletRequest,
                                  HttpServletResponse servletResponse,
                                  Response response) throws IOException {
      if (_logger.isDebugEnabled()) {
         _logger.debug("Completing request " + response.getCorrelator());
      }
      servletResponse.setStatus(response.isFault()
            ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_OK);
      servletResponse.setContentType("text/xml; charset=UTF-8");
      if (response.getSessionCookie() != null) {
         Cookie cookie = new Cookie(SESSION_COOKIE_NAME, response.getSessionCookie());
         cookie.setPath(response.getSessionCookiePath() != null
               ? response.getSessionCookiePath() : getContextCookiePath(servletRequest));
         cookie.setSecure(servletRequest.isSecure());
         if (is30Servlet()) {
            // setHttpOnly is only available from Servlet 3.0 on
            cookie.setHttpOnly(true);
         }
         servletResponse.addCookie(cookie);
      }
      if (response.getResponseBody() != null) {
         servletResponse.getWriter().append(response.getResponseBody());
      }
   }

   /**
    * Call this method with the object that a continuation or an async context brought back:
    * a {@link Response}, or anything else when the request failed.
    */
   protected void completeRequest(HttpServletRequest servletRequest,
                                  HttpServletResponse servletResponse,
                                  Object responseObject) throws IOException {
      if (responseObject instanceof Response) {
         completeRequest(servletRequest, servletResponse, (Response) responseObject);
      } else {
         if (_logger.isErrorEnabled()) {
            _logger.error("No response to write, got " + responseObject);
         }
         servletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
   }

   /**
    * @return Whether this servlet is in v30 specific path.
    */
   protected boolean is30Servlet() {
      return true;
   }
}
