/*
 * Runs once for jetty and once for tomcat. Each run starts the example with a greeting in
 * non-ASCII letters, so the UTF-8 encoding of the reply can be seen. The tests read the root
 * object at /n2r by the URN in the query, either every property or only those named in the
 * X-Vmomi-Prop header. They then check cookie sharing with a SOAP session and the status code of
 * each bad request.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import com.vmware.vim.vmomi.server.session.SessionManager;

/**
 * N2R at /n2r on Jetty and Tomcat: an object's properties as UTF-8 XML, in the SOAP session.
 */
@RunWith(Parameterized.class)
public class N2RTest extends ExampleTestSupport {
   /**
    * errorsGetTheirStatus varies this URN: dropping its last part gets 400, and swapping hello for
    * nobody gets 404.
    */
   private static final String ROOT = "/n2r?urn:vmomi:HelloService:hello:hello-server-guid";

   private final String _server;

   public N2RTest(String server) {
      _server = server;
   }

   @Parameters(name = "{0}")
   public static List<String> servers() {
      return Arrays.asList("jetty", "tomcat");
   }

   @Before
   public void startExample() throws Exception {
      start("example.server", _server, "example.greeting", "Grüß dich");
   }

   /**
    * Adds X-Vmomi-Prop only when props is given. Without it the whole object comes back, as
    * propertiesAsUtf8Xml shows.
    */
   private Reply get(String path, String props, String cookie) throws Exception {
      HttpURLConnection conn = open(path);
      if (props != null) {
         conn.setRequestProperty("X-Vmomi-Prop", props);
      }
      if (cookie != null) {
         conn.setRequestProperty("Cookie", cookie);
      }
      return read(conn);
   }

   @Test
   public void propertiesAsUtf8Xml() throws Exception {
      HttpURLConnection conn = open(ROOT);
      Reply all = read(conn);
      assertEquals(all.body, 200, all.status);
      // Spaces are dropped and case is lowered, so any spelling of text/xml; charset=UTF-8 passes.
      assertEquals("text/xml;charset=utf-8", conn.getContentType().replace(" ", "").toLowerCase());
      assertTrue(all.body, all.body.contains("qs:id=\"urn:vmomi:HelloService:hello:hello-server-guid\""));
      assertTrue(all.body, all.body.contains("<greeting>Grüß dich</greeting>"));
      assertTrue(all.body, all.body.contains("<owner><name>admin</name><age>42</age></owner>"));
      assertTrue(all.body, all.body.contains("xlink:href=\"urn:vmomi:Counter:counter:hello-server-guid\""));

      Reply one = get(ROOT, "greeting", null);
      assertEquals(one.body, 200, one.status);
      assertTrue(one.body, one.body.contains("<greeting>Grüß dich</greeting></HelloService>"));
      assertTrue(one.body, !one.body.contains("<owner>") && !one.body.contains("<counter"));
   }

   @Test
   public void sessionCookieIsSetAndSelectsTheSoapSession() throws Exception {
      Reply first = get(ROOT, "greeting", null);
      assertNotNull(first.cookie);
      assertEquals(first.cookie, get(ROOT, "greeting", first.cookie).cookie);
      Reply soap = post("/sdk", call("Fetch", "<prop>greeting</prop>"), null);
      // A SOAP call gets a cookie of its own. Sending that cookie to /n2r returns it unchanged, so
      // /n2r uses the SOAP session instead of opening another.
      assertNotEquals(first.cookie, soap.cookie);
      assertEquals(soap.cookie, get(ROOT, "greeting", soap.cookie).cookie);
   }

   @Test
   public void errorsGetTheirStatus() throws Exception {
      assertEquals(400, get("/n2r?urn:vmomi:HelloService:hello", null, null).status);
      assertEquals(404, get("/n2r?urn:vmomi:HelloService:nobody:hello-server-guid", null, null).status);
      HttpURLConnection post = open(ROOT);
      post.setRequestMethod("POST");
      assertEquals(405, read(post).status);
      HttpURLConnection badProps = open(ROOT);
      badProps.setRequestProperty("X-Vmomi-Prop", "{urn:hello");
      // An unclosed brace in the property header must get 500. The ten-second read timeout makes
      // the read throw rather than wait forever if no reply comes.
      badProps.setReadTimeout(10000);
      assertEquals(500, read(badProps).status);

      // No session to be had: one session at most, taken by a login
      _context.getBean(SessionManager.class).setMaxSessions(1);
      Reply login = post("/sdk", call("Login", "<userName>admin</userName><password>secret</password>"), null);
      assertEquals(login.body, 200, login.status);
      assertEquals(503, get(ROOT, null, null).status);
   }
}
