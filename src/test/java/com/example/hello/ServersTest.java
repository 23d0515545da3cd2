/*
 * Starts the example on one server and flavour and posts a Greet with count 3, which must succeed.
 * It then posts one with count 0 on the returned cookie, which must come back as a 500
 * InvalidArgument fault. The three tests cover tomcat async, jetty blocking and tomcat blocking.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The same SOAP calls answer alike on Jetty and Tomcat, in the async and the blocking flavour.
 */
public class ServersTest extends ExampleTestSupport {

   private void answersAlike(String server, String flavour) throws Exception {
      start("example.server", server, "example.flavour", flavour);
      Reply greet = post("/sdk", call("Greet", "<name>Ann</name><count>3</count>"), null);
      assertEquals(greet.body, 200, greet.status);
      assertTrue(greet.body, greet.body.contains("<message>Hello, Ann (x3)</message>"));
      Reply fault = post("/sdk", call("Greet", "<name>Ann</name><count>0</count>"), greet.cookie);
      assertEquals(500, fault.status);
      assertTrue(fault.body, fault.body.contains("xsi:type=\"InvalidArgument\""));
      // A fault keeps the caller's session and cookie.
      assertEquals(greet.cookie, fault.cookie);
   }

   @Test
   public void tomcatAsync() throws Exception {
      answersAlike("tomcat", "async");
   }

   @Test
   public void jettyBlocking() throws Exception {
      answersAlike("jetty", "blocking");
   }

   @Test
   public void tomcatBlocking() throws Exception {
      answersAlike("tomcat", "blocking");
   }
}
