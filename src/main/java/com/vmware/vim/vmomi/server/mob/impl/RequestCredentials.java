/*
 * Extracts HTTP Basic credentials from a servlet request and checks them against an Authenticator.
 * authenticate parses the Authorization header into the username and password fields, and returns
 * null when it cannot. Otherwise it passes them to the authenticator with a future bound to the
 * session and returns whatever auth data that future holds.
 */
package com.vmware.vim.vmomi.server.mob.impl;

import com.vmware.vim.vmomi.server.mob.Authenticator;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestCredentials {
   private final Log _logger = LogFactory.getLog(getClass());
   private final HttpServletRequest _request;
   /**
    * Set only by parseBasicCredentials; both stay null until authenticate has parsed a header.
    */
   private String _username;
   private String _password;

   public RequestCredentials(HttpServletRequest request) {
      _request = request;
   }
   
   public SessionAuthData authenticate(Authenticator authenticator, Session session) {
      if (!parseBasicCredentials()) {
         if (_logger.isWarnEnabled()) {
            _logger.warn("No credentials supplied");
         }
         return null;
      } else {
         Authenticator.Future f = new AuthenticatorFutureImpl(session);
         authenticator.authenticate(_username, _password, f);
         SessionAuthData authData = f.getSessionAuthData();
         // The warning is skipped when the session already carries auth data, so only a failure
         // with no earlier login is logged as bad credentials. The future's data is returned
         // either way.
         if (authData == null && session.getAuthData() == null) {
            if (_logger.isWarnEnabled()) {
               _logger.warn("Invalid username and password");
            }
         } else {
            if (_logger.isDebugEnabled()) {
               _logger.debug("User is authenticated");
            }
         }
         return authData;
      }
   }
   
   /**
    * Accepts only a header of exactly two whitespace-separated tokens: the scheme "Basic", in any
    * letter case, and one Base64 token. Anything else returns false.
    */
   private boolean parseBasicCredentials() {
      String authHeader = _request.getHeader("Authorization");
      
      if (authHeader == null) {
         return false;
      }
      StringTokenizer st = new StringTokenizer(authHeader);
      
      if (!st.hasMoreTokens()) {
         return false;
      }
      
      String basic = st.nextToken();
      
      if (!basic.equalsIgnoreCase("Basic")) {
         return false;
      }
      
      if (!st.hasMoreTokens()) {
         return false;
      }

      String encodedCredentials = st.nextToken();
      if (st.hasMoreTokens()) {
         return false;
      }
      
      String decodedCredentials = new String(Base64.decodeBase64(
            encodedCredentials.getBytes()));
      
      // Splits at the first colon, so the password may contain colons: "user:a:b" gives the user
      // "user" and the password "a:b". A decoded string with no colon fails.
      int index = decodedCredentials.indexOf(":");
      if (index == -1) {
         return false;
      }
      
      _username = decodedCredentials.substring(0, index);
      _password = decodedCredentials.substring(index + 1);
      
      return true;
   }
}
