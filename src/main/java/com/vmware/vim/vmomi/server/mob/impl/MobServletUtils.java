/*
 * Turns a finished mob Response into the real HTTP reply. returnResponse first syncs the debug
 * session cookie: it reuses the browser's cookie when that cookie's value has changed, or builds a
 * new cookie when none was sent. It then sets the content type and picks exactly one outcome: an
 * auth challenge, a redirect, a fault status or a 200 body. Both cookie paths follow the same
 * rules: the path is the context path or "/", Secure mirrors the request, and HttpOnly is set only
 * when is30Servlet is true.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.server.mob.Response;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MobServletUtils
{
   public final static String DEBUG_SESSION_COOKIE_NAME = "vmware_debug_session";
   
   /**
    * Cookie and content-type headers are set before any call to sendError, sendRedirect or
    * getWriter, because those calls commit the reply and headers added afterwards are lost. A null
    * session id leaves cookies untouched, and a cookie that already holds the same value is not
    * sent again.
    */
   static public void returnResponse(Response response, HttpServletRequest servletRequest,
         HttpServletResponse servletResponse, boolean is30Servlet) throws ServletException, IOException
   {
      String sessionId = response.getSessionCookie();

      if (sessionId != null) {
         Cookie sessionCookie = getSessionCookie(servletRequest);
         if (sessionCookie != null) {
            // The incoming cookie object is reused, so its name stays the debug cookie name. Path
            // and flags are set again because a request's Cookie header carries only the name and
            // value.
            if (!sessionCookie.getValue().equals(sessionId)) {
               sessionCookie.setValue(sessionId);
               sessionCookie.setPath(getCookiePath(servletRequest));
               sessionCookie.setSecure(servletRequest.isSecure());
               if (is30Servlet) {
                  // setHttpOnly is only available from Servlet 3.0 on
                  sessionCookie.setHttpOnly(true);
               }
               servletResponse.addCookie(sessionCookie);
            }
         } else {
            addSessionCookie(servletRequest, servletResponse, sessionId, is30Servlet);
         }
      }

      // Set before getWriter so that the writer encodes the body as UTF-8.
      servletResponse.setContentType("text/html; charset=utf-8");

      // This order sets the precedence when a response has several flags on: an auth challenge
      // wins over a redirect, and a redirect wins over a server fault.
      if (response.isAuthChallenge()) {
         sendAuthChallenge(servletResponse, response.getAuthChallengeRealm());
      } else if (response.isRedirect()) {
         servletResponse.sendRedirect(response.getRedirect());
      } else if (response.isServerFault()) {
         // With no body, the container's own error page is sent for the code; otherwise the given
         // body is written under that status.
         if (response.getResponseBody() == null) {
            servletResponse.sendError(response.getServerFault());
         } else {
            servletResponse.setStatus(response.getServerFault());
            String responseBody = response.getResponseBody();
            servletResponse.getWriter().print(responseBody);
         }
      } else {
         servletResponse.setStatus(HttpServletResponse.SC_OK);
         String responseBody = response.getResponseBody();
         servletResponse.getWriter().print(responseBody);
      }
   }
   
   /**
    * Returns the first request cookie named DEBUG_SESSION_COOKIE_NAME, or null when there is none.
    */
   static public Cookie getSessionCookie(HttpServletRequest request)
   {
      Cookie[] cookies = request.getCookies();
      /* From the docs: "null if the request does not have any cookies" */
      if (cookies == null) {
         return null;
      }

      for (Cookie cookie : cookies) {
         if (DEBUG_SESSION_COOKIE_NAME.equals(cookie.getName())) {
            return cookie;
         }
      }
      return null;
   }

   static private void sendAuthChallenge(HttpServletResponse response, String realm) throws IOException
   {
      // The realm goes between double quotes in the Basic challenge header, which is sent with a
      // 401.
      response.setHeader("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
   }
   
   static private void addSessionCookie(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
         String sessionId, boolean is30Servlet)
   {
      Cookie cookie = new Cookie(DEBUG_SESSION_COOKIE_NAME, sessionId);
      cookie.setPath(getCookiePath(servletRequest));
      cookie.setSecure(servletRequest.isSecure());
      if (is30Servlet) {
         // setHttpOnly is only available from Servlet 3.0 on
         cookie.setHttpOnly(true);
      }
      servletResponse.addCookie(cookie);
   }

   /**
    * A null or empty context path, as for an app deployed at the root, maps to "/" so the cookie
    * covers the whole site; a context of "/mob" gives the path "/mob".
    */
   static private String getCookiePath(HttpServletRequest servletRequest)
   {
      return ((servletRequest.getContextPath() != null) && !servletRequest.getContextPath().isEmpty()) ? servletRequest
            .getContextPath() : "/";
   }
}
