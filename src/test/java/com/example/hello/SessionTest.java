/*
 * Starts the example with a session limit or a lifetime, then creates sessions by posting Greet
 * and Login calls to /sdk. The session counts are read from the platform MBean server under the
 * example's SessionManager name.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.junit.Test;

/**
 * The session limit and lifetime from the settings, and the session counts over JMX on both servers.
 */
public class SessionTest extends ExampleTestSupport {

   private static final String GREET = call("Greet", "<name>Ann</name><count>1</count>");
   private static final String LOGIN =
         call("Login", "<userName>admin</userName><password>secret</password>");

   private static final String MBEAN = "com.example.hello:type=SessionManager";

   /**
    * Looks the MBean up by name on each call, so the call throws if the MBean is not registered.
    */
   private static Object jmx(String attribute) throws Exception {
      return ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName(MBEAN), attribute);
   }

   @Test
   public void limitDropsTheOldestAnonymousSessionThenRefusesNewClients() throws Exception {
      start("example.maxSessions", "2");
      String a = post("/sdk", GREET, null).cookie;
      String b = post("/sdk", GREET, null).cookie;
      // With a limit of two, a third anonymous client pushes out the oldest. b's cookie still
      // selects its session, a's gets a new cookie, and two anonymous sessions remain.
      post("/sdk", GREET, null);
      assertEquals(b, post("/sdk", GREET, b).cookie);
      assertNotEquals(a, post("/sdk", GREET, a).cookie);
      assertEquals(2, jmx("UnauthenticatedSessions"));

      String admin = post("/sdk", LOGIN, null).cookie;
      // Two logins fill the limit and displace every anonymous session. A new anonymous client is
      // then refused with a RuntimeFault, while the admin session still answers.
      post("/sdk", LOGIN, null);
      assertEquals(2, jmx("AuthenticatedSessions"));
      assertEquals(0, jmx("UnauthenticatedSessions"));
      Reply refused = post("/sdk", GREET, null);
      assertEquals(500, refused.status);
      assertTrue(refused.body, refused.body.contains("xsi:type=\"RuntimeFault\""));
      assertTrue(refused.body, refused.body.contains("Failed to create session"));
      assertEquals(200, post("/sdk", GREET, admin).status);
   }

   @Test
   public void idleSessionExpiresAfterItsLifetimeOnTomcat() throws Exception {
      start("example.server", "tomcat", "example.requireLogin", "true", "example.sessionLifetime", "500");
      String cookie = post("/sdk", LOGIN, null).cookie;
      assertEquals(200, post("/sdk", GREET, cookie).status);
      assertEquals(1, jmx("AuthenticatedSessions"));
      // Sleeps three times the 500 ms lifetime, so the idle session has expired before the count
      // is read.
      Thread.sleep(1500);
      assertEquals(0, jmx("AuthenticatedSessions"));
      Reply expired = post("/sdk", GREET, cookie);
      assertTrue(expired.body, expired.body.contains("xsi:type=\"NotAuthenticated\""));
      assertNotEquals(cookie, expired.cookie);
      // Stopping the server unregisters the MBean.
      stop();
      assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName(MBEAN)));
   }
}
