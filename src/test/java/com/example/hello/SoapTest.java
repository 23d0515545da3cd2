/*
 * Starts the example with default settings before each test and posts SOAP envelopes to /sdk. The
 * envelopes are built by call and envelope or written out by hand. Replies are checked as text. A
 * successful call returns 200 with its data. Declared faults and dispatch errors, such as a
 * cut-off envelope, an unknown object or an unknown version, return 500 with the fault's xsi:type.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The SOAP job on Jetty: methods, properties, declared faults, dispatch errors and sessions.
 */
public class SoapTest extends ExampleTestSupport {

   /**
    * A Greet with every argument filled in, so the reply can be checked for the tags as repeated
    * elements and for the person's age.
    */
   private static final String GREET_ANN = call("Greet", "<name>Ann</name><count>2</count>"
         + "<tags>a</tags><tags>b</tags><person><name>Ann</name><age>30</age></person>");

   @Before
   public void startExample() throws Exception {
      start();
   }

   @Test
   public void methodReturnsItsDataObject() throws Exception {
      Reply ann = post("/sdk", GREET_ANN, null);
      assertEquals(ann.body, 200, ann.status);
      assertTrue(ann.body, ann.body.contains("<message>Hello, Ann (x2)</message>"));
      assertTrue(ann.body, ann.body.contains("<tags>a</tags><tags>b</tags>"));
      assertTrue(ann.body, ann.body.contains("<age>30</age>"));
      assertTrue(ann.body, ann.body.contains("<counter type=\"Counter\""));

      Reply bob = post("/sdk", call("Greet", "<name>Bob</name><count>5</count>"), null);
      assertEquals(bob.body, 200, bob.status);
      assertTrue(bob.body, bob.body.contains("<message>Hello, Bob (x5)</message>"));
      // Bob's call sends no tags, and none may appear in the reply.
      assertTrue(bob.body, !bob.body.contains("<tags>"));
   }

   @Test
   public void fetchReturnsThePropertyValue() throws Exception {
      Reply reply = post("/sdk", call("Fetch", "<prop>greeting</prop>"), null);
      assertEquals(reply.body, 200, reply.status);
      assertTrue(reply.body, reply.body.contains("FetchResponse"));
      // With no greeting setting at start, the property's value is Hello.
      assertTrue(reply.body, reply.body.contains(">Hello</returnval>"));
   }

   @Test
   public void badArgumentReturnsTheDeclaredFault() throws Exception {
      Reply reply = post("/sdk", call("Greet", "<name>Ann</name><count>0</count>"), null);
      assertEquals(500, reply.status);
      assertTrue(reply.body, reply.body.contains("xsi:type=\"InvalidArgument\""));
      // The fault names the offending argument in invalidProperty.
      assertTrue(reply.body, reply.body.contains("<invalidProperty>count</invalidProperty>"));
   }

   @Test
   public void dispatchErrorsReturnFaultsOfTheirType() throws Exception {
      Reply malformed = post("/sdk", "<soapenv:Envelope xmlns:soapenv=", null);
      assertEquals(500, malformed.status);
      assertTrue(malformed.body, malformed.body.contains("xsi:type=\"InvalidRequest\""));

      // The _this element names the object nobody, so the call reaches no object and gets
      // ManagedObjectNotFound.
      Reply unknownObject = post("/sdk", envelope("<Greet xmlns=\"urn:hello\">"
            + "<_this type=\"HelloService\">nobody</_this><name>A</name><count>1</count></Greet>"), null);
      assertEquals(500, unknownObject.status);
      assertTrue(unknownObject.body, unknownObject.body.contains("xsi:type=\"ManagedObjectNotFound\""));

      // The versionURI header asks for hello9, and the fault text must name that version.
      Reply unknownVersion = post("/sdk", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Header><versionURI xmlns=\"urn:hello\">urn:hello/hello9</versionURI></soapenv:Header>"
            + "<soapenv:Body><Greet xmlns=\"urn:hello\">" + THIS + "<name>A</name><count>1</count></Greet>"
            + "</soapenv:Body></soapenv:Envelope>", null);
      assertEquals(500, unknownVersion.status);
      assertTrue(unknownVersion.body, unknownVersion.body.contains("xsi:type=\"InvalidRequest\""));
      assertTrue(unknownVersion.body, unknownVersion.body.contains("hello9"));
   }

   @Test
   public void sessionCookieSelectsTheSameSession() throws Exception {
      Reply first = post("/sdk", GREET_ANN, null);
      assertNotNull(first.cookie);
      assertEquals(first.cookie, post("/sdk", GREET_ANN, first.cookie).cookie);
      // A call sent with no cookie gets a fresh session and a different cookie.
      assertNotEquals(first.cookie, post("/sdk", GREET_ANN, null).cookie);
   }
}
