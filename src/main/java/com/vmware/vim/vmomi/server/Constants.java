package com.vmware.vim.vmomi.server;

/**
 * Constants for the vlsi adapter-server implementation
 */
public interface Constants {
   /**
    * Definitions for debug information via System.setProperty
    */
   public interface Debug {

      /**
       * Set to "true" to enable logging of request bodies.
       */
      String REQUEST_BODY_LOGGING = "vlsi.debug.server.logRequests";

      /**
       * Set to "true" to enable logging of raw response bodies.
       * Response body logging can result in larger logging volumes.
       */
      String RESPONSE_BODY_LOGGING = "vlsi.debug.server.logResponses";
   }

   public  static final String SECRET_FIELD_VALUE = "(not shown)";

   public  static final long DEFAULT_ASYNC_TIMEOUT = -1L;
   public  static final String ASYNC_TIMEOUT_KEY = "asyncTimeout";
}
