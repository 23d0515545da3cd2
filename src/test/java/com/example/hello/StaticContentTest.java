package com.example.hello;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The files of the static folder are served at /static on both servers; a missing one is 404.
 */
public class StaticContentTest extends ExampleTestSupport {

   private void servesFiles(String server) throws Exception {
      start("example.server", server);
      Reply file = read(open("/static/hello.txt"));
      assertEquals(file.body, 200, file.status);
      assertEquals("Hello from the static folder.\n", file.body);
      assertEquals(404, read(open("/static/missing.txt")).status);
   }

   @Test
   public void jetty() throws Exception {
      servesFiles("jetty");
   }

   @Test
   public void tomcat() throws Exception {
      servesFiles("tomcat");
   }
}
