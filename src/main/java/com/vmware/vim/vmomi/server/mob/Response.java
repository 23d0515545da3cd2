package com.vmware.vim.vmomi.server.mob;

import java.io.Writer;

/** 
 * A response to a request
 */
public interface Response {
   /**
    * Pass back SessionCookie information.
    */
   String getSessionCookie();
   void setSessionCookie(String sessionCookie);

   /**
    * Get the response body's content as a String.
    */
   String getResponseBody();

   /**
    * Get a writer to which to write the content of the response, 
    * appending to the end.
    * 
    * @return the Writer
    */
   Writer getWriter();
   
   /**
    * Indicates that an internal error has occured on the server.
    * 
    * @return true if an internal error.
    */
   boolean isServerFault();
   void setServerFault(int server_error_code);

   /**
    * @return The exit code as set by setServerFault.
    */
   int getServerFault();
   
   /**
    * Set to indicate that the response, if returned to the client,
    * must include:
    * 
    * HTTP Header Fields:
    * WWW-Authenticate: Basic realm="(realm)"
    * 
    * HTTP Status code:
    * 401 Unauthorized
    * 
    * @param realm - the name of the authentication realm
    *    to include in the WWW-Authenticate header, or null.
    */
   boolean isAuthChallenge();
   void setAuthChallenge(String realm);
   
   /**
    * @return The realm set by setAuthChallenge, or null.
    */
   String getAuthChallengeRealm();
   
   /**
    * Set to also return a redirect.
    * 
    * HTTP Header Fields:
    * Location: (url)
    * 
    * HTTP Status code:
    * 302 Found
    * 
    * Note that the response body is still returned,
    * but it should not be displayed.
    * The focus should move to the new location. 
    */
   boolean isRedirect();
   void setRedirect(String redirectTo);
   String getRedirect();
}
