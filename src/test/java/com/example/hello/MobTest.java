/*
 * Walks the managed object browser at /mob as a browser would. It logs in with Basic
 * authentication, browses the root object, the counter and the owner data object, then opens the
 * Greet form and submits it. Last it sends a wrong nonce and logs out. The cookie from the login
 * is passed by hand through every step, and walksThrough runs the steps in that order because each
 * later one needs that session and the nonce read from the form page. The three tests run the same
 * walk on a server and flavour chosen by start settings.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The managed object browser at /mob, as a person uses it, on Jetty and Tomcat (async) and in
 * the blocking flavour.
 */
public class MobTest extends ExampleTestSupport {

   /**
    * GETs a path without following redirects, so a 302 such as the logout's reaches the caller.
    * Credentials are optional and given as user:password; the Cookie header is optional too.
    */
   private Reply get(String path, String login, String cookie) throws IOException {
      HttpURLConnection conn = open(path);
      conn.setInstanceFollowRedirects(false);
      if (login != null) {
         conn.setRequestProperty("Authorization",
               "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
      }
      if (cookie != null) {
         conn.setRequestProperty("Cookie", cookie);
      }
      Reply reply = read(conn);
      // When the reply sets no cookie, the one sent is kept, so callers can chain the session
      // cookie through several requests.
      reply.cookie = reply.cookie == null ? cookie : reply.cookie;
      return reply;
   }

   /** Posts a form of name, value pairs. */
   private Reply form(String path, String cookie, String... fields) throws IOException {
      StringBuilder body = new StringBuilder();
      // Fields come as name, value pairs, and only the values are URL-encoded, so name, Ann,
      // count, 3 becomes name=Ann&count=3. An odd number of fields makes fields[i + 1] throw
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < fields.length; i += 2) {
         body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
               .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
      }
      HttpURLConnection conn = open(path);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setReadTimeout(10000);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      conn.setRequestProperty("Cookie", cookie);
      try (OutputStream out = conn.getOutputStream()) {
         out.write(body.toString().getBytes(StandardCharsets.UTF_8));
      }
      return read(conn);
   }

   /** No credentials get the challenge, a wrong password is refused; returns the session cookie. */
   private String logsIn() throws IOException {
      HttpURLConnection none = open("/mob");
      assertEquals(401, none.getResponseCode());
      assertTrue(none.getHeaderField("WWW-Authenticate").startsWith("Basic realm="));
      assertEquals(401, get("/mob", "admin:wrong", null).status);
      Reply root = get("/mob", "admin:secret", null);
      assertEquals(root.body, 200, root.status);
      assertNotNull(root.cookie);
      return root.cookie;
   }

   /** The root object with its values, the Counter linked from it and the owner by doPath. */
   private void browses(String cookie) throws IOException {
      String root = get("/mob", null, cookie).body;
      assertTrue(root, root.contains("<strong>HelloService</strong>"));
      assertTrue(root, root.contains("<td>Hello</td>"));
      assertTrue(root, root.contains("<a href=\"/mob?moid=counter\">counter</a>"));
      assertTrue(root, root.contains("<a href=\"/mob?moid=hello&amp;doPath=owner\">owner</a>"));
      assertTrue(root, root.contains("'hello','Greet', false)\">Greet</a>"));
      assertTrue(root, root.contains("location='/mob/logout'"));
      // The logout link appears on the vmodl=1 view too.
      assertTrue(get("/mob?vmodl=1", null, cookie).body.contains("location='/mob/logout'"));

      String counter = get("/mob?moid=counter", null, cookie).body;
      assertTrue(counter, counter.contains("<strong>Counter</strong>"));
      assertTrue(counter, counter.contains("'counter','Increment', false)"));

      String owner = get("/mob?moid=hello&doPath=owner", null, cookie).body;
      assertTrue(owner, owner.contains("Data Object Type: <strong>Person</strong>"));
      assertTrue(owner, owner.contains("<td>admin</td>") && owner.contains("<td>42</td>"));
   }

   /** The method form with sample values, a call with own values, a declared fault. */
   private void invokes(String cookie) throws IOException {
      String page = get("/mob/?moid=hello&method=Greet", null, cookie).body;
      assertTrue(page, page.contains("<input name=\"count\" type=\"text\" value=\"42\"/>"));
      assertTrue(page, page.contains("&lt;name&gt;Sample&lt;/name&gt;"));
      // The form page carries a hidden session-nonce field. Its value is captured here and posted
      // back with each form; refusesAndLogsOut shows that a wrong value gets 403.
      Matcher nonce = Pattern.compile("session-nonce\" type=\"hidden\" value=\"([^\"]+)\"").matcher(page);
      assertTrue(page, nonce.find());

      Reply greet = form("/mob?moid=hello&method=Greet", cookie, "vmware-session-nonce", nonce.group(1),
            "name", "Ann", "count", "3", "tags", "<tags>a</tags><tags>b</tags>");
      assertEquals(greet.body, 200, greet.status);
      assertTrue(greet.body, greet.body.contains("Method Invocation Result: Greeting"));
      assertTrue(greet.body, greet.body.contains("<td>Hello, Ann (x3)</td>"));
      assertTrue(greet.body, greet.body.contains("<li>a</li><li>b</li>"));

      // The same nonce serves a second post in the same session, so the first post does not use it
      // up.
      Reply fault = form("/mob?moid=hello&method=Greet", cookie, "vmware-session-nonce", nonce.group(1),
            "name", "Ann", "count", "0");
      assertTrue(fault.body, fault.body.contains("Method Invocation Result: InvalidArgument"));
      assertTrue(fault.body, fault.body.contains("count must be at least 1, not 0"));
   }

   /** A wrong nonce gets 403, logout ends the session. */
   private void refusesAndLogsOut(String cookie) throws IOException {
      Reply forbidden = form("/mob?moid=hello&method=Greet", cookie, "vmware-session-nonce", "wrong",
            "count", "1");
      assertEquals(403, forbidden.status);
      // The 403 page links back to the method's form.
      assertTrue(forbidden.body, forbidden.body.contains("<a href=\"/mob?moid=hello&amp;method=Greet\">"));

      Reply logout = get("/mob/logout", null, cookie);
      assertEquals(302, logout.status);
      assertTrue(get("/mob/logout/finish", null, null).body.contains("close your browser"));
      // After logout the old cookie no longer selects a session, so the browser is asked for
      // credentials again.
      assertEquals(401, get("/mob", null, cookie).status);
   }

   private void walksThrough(String server, String flavour) throws IOException {
      start("example.server", server, "example.flavour", flavour);
      String cookie = logsIn();
      browses(cookie);
      invokes(cookie);
      refusesAndLogsOut(cookie);
   }

   @Test
   public void jettyAsync() throws Exception {
      walksThrough("jetty", "async");
   }

   @Test
   public void tomcatAsync() throws Exception {
      walksThrough("tomcat", "async");
   }

   @Test
   public void jettyBlocking() throws Exception {
      walksThrough("jetty", "blocking");
   }
}
