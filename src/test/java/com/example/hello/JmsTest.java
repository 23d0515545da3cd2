/*
 * Checks that each SOAP call sent to /jms-sdk gets the same status and body as at /sdk, with
 * example.jms turned on at start. Each case pairs a request with text its proxied reply must hold.
 * The last case is a cut-off envelope.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * SOAP over JMS: the proxy at /jms-sdk answers as /sdk does, through the in-process broker.
 */
public class JmsTest extends ExampleTestSupport {

   @Test
   public void proxyAnswersAsTheSdkDoes() throws Exception {
      start("example.jms", "true");
      String[][] cases = {
         {call("Greet", "<name>Ann</name><count>2</count><tags>a</tags>"), "Hello, Ann (x2)"},
         {call("Greet", "<name>Bob</name><count>5</count>"), "Hello, Bob (x5)"},
         {call("Greet", "<name>Ann</name><count>0</count>"), "xsi:type=\"InvalidArgument\""},
         {"<soapenv:Envelope xmlns:soapenv=", "xsi:type=\"InvalidRequest\""}};
      for (String[] c : cases) {
         Reply direct = post("/sdk", c[0], null);
         Reply proxied = post("/jms-sdk", c[0], null);
         assertTrue(proxied.body, proxied.body.contains(c[1]));
         assertEquals(direct.status, proxied.status);
         assertEquals(direct.body, proxied.body);
      }
      // A first call without a cookie gets one. Sending it with the next call returns the same
      // cookie, so the proxy keeps the session across calls.
      Reply first = post("/jms-sdk", cases[0][0], null);
      assertNotNull(first.cookie);
      assertEquals(first.cookie, post("/jms-sdk", cases[1][0], first.cookie).cookie);
   }
}
