/*
 * Gives each test a running copy of the example and an HTTP client for it. start sets each setting
 * as a system property and then calls HelloServer.start; the port is always set and the rest come
 * from the test. stop runs after every test: it closes the context and clears every property that
 * was set.
 */
package com.example.hello;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the example's own wiring on a free port of 127.0.0.1 and talks to it as a client does.
 */
public abstract class ExampleTestSupport {
   /**
    * NS is the namespace of each call element, and VERSION is sent as the SOAPAction header.
    */
   protected static final String NS = "urn:hello";
   protected static final String VERSION = "urn:hello/hello1";
   /**
    * Goes before the parameters of every call built by call(), naming the HelloService object.
    */
   protected static final String THIS = "<_this type=\"HelloService\">hello</_this>";

   /**
    * Names are recorded so that stop can clear them; a name set twice is cleared twice, which does
    * no harm.
    */
   private final List<String> _settings = new ArrayList<String>();
   protected ClassPathXmlApplicationContext _context;
   protected int _port;

   /** Starts the example with the given settings (name, value pairs) on a free port. */
   protected void start(String... settings) throws IOException {
      // Binding port 0 makes the OS pick a free port; the socket is closed again so the example
      // can bind that port.
      try (ServerSocket socket = new ServerSocket(0)) {
         _port = socket.getLocalPort();
      }
      set("example.port", String.valueOf(_port));
      // Settings are read as pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
      // last name.
      for (int i = 0; i < settings.length; i += 2) {
         set(settings[i], settings[i + 1]);
      }
      _context = HelloServer.start();
   }

   private void set(String name, String value) {
      _settings.add(name);
      System.setProperty(name, value);
   }

   @After
   public void stop() {
      // The context is null when a test failed before start finished.
      if (_context != null) {
         _context.close();
      }
      for (String name : _settings) {
         System.clearProperty(name);
      }
   }

   /** An HTTP reply: status, body and the session cookie it set, if any. */
   protected static class Reply {
      public int status;
      public String body;
      public String cookie;
   }

   protected static String envelope(String body) {
      return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
   }

   protected static String call(String method, String params) {
      return envelope("<" + method + " xmlns=\"" + NS + "\">" + THIS + params + "</" + method + ">");
   }

   protected HttpURLConnection open(String path) throws IOException {
      return (HttpURLConnection) new URL("http://127.0.0.1:" + _port + path).openConnection();
   }

   protected Reply post(String path, String soapBody, String cookie) throws IOException {
      HttpURLConnection conn = open(path);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      conn.setRequestProperty("SOAPAction", VERSION);
      if (cookie != null) {
         conn.setRequestProperty("Cookie", cookie);
      }
      try (OutputStream out = conn.getOutputStream()) {
         out.write(soapBody.getBytes(StandardCharsets.UTF_8));
      }
      return read(conn);
   }

   protected static Reply read(HttpURLConnection conn) throws IOException {
      Reply reply = new Reply();
      reply.status = conn.getResponseCode();
      // HttpURLConnection throws from getInputStream for 4xx and 5xx statuses, so the error stream
      // is read instead; that stream may be null.
      InputStream in = reply.status < 400 ? conn.getInputStream() : conn.getErrorStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      if (in != null) {
         byte[] buffer = new byte[4096];
         // Reading stops at -1; a read of 0 cannot happen here because the buffer is never empty.
         for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
         }
         in.close();
      }
      reply.body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
      // When a reply has several Set-Cookie headers, getHeaderField returns only the last one.
      String setCookie = conn.getHeaderField("Set-Cookie");
      if (setCookie != null) {
         // Keeps the name=value part that a client sends back, e.g. "vmware_soap_session=abc;
         // Path=/" becomes "vmware_soap_session=abc".
         reply.cookie = setCookie.split(";")[0];
      }
      return reply;
   }
}
