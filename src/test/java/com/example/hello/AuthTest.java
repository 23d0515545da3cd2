/*
 * Tests the example's login check, its authorizer rule and its audit filter. Each test starts the
 * example with settings and then posts SOAP calls to /sdk. The session is carried from call to
 * call by passing back the cookie that an earlier reply set.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * The example's validators (login check, authorizer rule) and its audit filter.
 */
public class AuthTest extends ExampleTestSupport {

   /**
    * The fixtures are built once. GREET calls Greet on the HelloService object with count 1.
    */
   private static final String GREET = call("Greet", "<name>Ann</name><count>1</count>");
   /**
    * Increment targets a Counter object rather than HelloService, so it is built with envelope
    * instead of call.
    */
   private static final String INCREMENT = envelope("<Increment xmlns=\"urn:hello\">"
         + "<_this type=\"Counter\">counter</_this><by>1</by></Increment>");

   /**
    * The values go into the XML unescaped, so user names and passwords must not contain markup
    * characters.
    */
   private static String login(String user, String password) {
      return call("Login", "<userName>" + user + "</userName><password>" + password + "</password>");
   }

   @Test
   public void loginIsRequiredAndTheReadOnlyUserMayNotIncrement() throws Exception {
      start("example.requireLogin", "true");
      // The refused call still sets a session cookie, and the later logins and calls reuse it.
      Reply before = post("/sdk", GREET, null);
      assertEquals(500, before.status);
      assertTrue(before.body, before.body.contains("xsi:type=\"NotAuthenticated\""));
      Reply wrong = post("/sdk", login("admin", "wrong"), before.cookie);
      assertTrue(wrong.body, wrong.body.contains("xsi:type=\"InvalidLogin\""));
      assertEquals(200, post("/sdk", login("admin", "secret"), before.cookie).status);
      Reply after = post("/sdk", GREET, before.cookie);
      assertEquals(after.body, 200, after.status);
      assertTrue(after.body, after.body.contains("<message>Hello, Ann (x1)</message>"));
      // The counter starts at zero, so the first increment by 1 returns 1.
      assertTrue(post("/sdk", INCREMENT, before.cookie).body.contains(">1</returnval>"));

      // Logging in with no cookie gives the guest a session of its own.
      String guest = post("/sdk", login("guest", "guest"), null).cookie;
      assertEquals(200, post("/sdk", GREET, guest).status);
      // The guest may greet but not increment; the refusal comes back as a SecurityError fault
      // with status 500.
      Reply refused = post("/sdk", INCREMENT, guest);
      assertEquals(500, refused.status);
      assertTrue(refused.body, refused.body.contains("xsi:type=\"SecurityError\""));
   }

   @Test
   public void eachCompletedCallLeavesAnAuditLine() throws Exception {
      StringWriter log = new StringWriter();
      // The layout keeps only the message and a newline, so the whole log can be compared as one
      // string.
      WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
      Logger.getLogger(AuditFilter.class).addAppender(appender);
      try {
         start();
         String cookie = post("/sdk", GREET, null).cookie;
         post("/sdk", login("admin", "secret"), cookie);
         post("/sdk", call("Greet", "<name>Ann</name><count>0</count>"), cookie);
      } finally {
         // Removing the appender in finally stops later tests from writing into this writer.
         Logger.getLogger(AuditFilter.class).removeAppender(appender);
      }
      // The first greet runs before login, so its user shows as "-". A count of 0 fails with
      // InvalidArgument and is audited all the same.
      assertEquals("user=- call=HelloService:hello.greet result=ok\n"
            + "user=admin call=HelloService:hello.login result=ok\n"
            + "user=admin call=HelloService:hello.greet result=InvalidArgument\n", log.toString());
   }
}
