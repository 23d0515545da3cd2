package com.example.hello.version;

/**
 * Marks the example's one version: version id "hello1" in the namespace "hello" (on the wire
 * "urn:hello" and the version URI "urn:hello/hello1").
 */
public final class hello1 {
   public static final String NAMESPACE = "hello";

   private hello1() {
   }
}
