/*
 * Creates and reads the operation ID kept under the "operationID" key of a RequestContext.
 * generateDiagnosticContext stores a fresh random UUID string there. getOperationId reads it back
 * as text, and getDiagnosticContext wraps it in a one-entry map for log-context consumers.
 */
package com.vmware.vim.vmomi.server.util;

import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.server.ServerFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Utilities to set and get diagnostic context. Currently, diagnostic context consists of opid only.
 */
public class DiagnosticContextUtils {
      
      /**
       * Returns null when there is no context or no ID; otherwise returns a map whose only entry
       * is "operationID".
       */
      public static Map<String, Object> getDiagnosticContext(RequestContext context){
         String opId = getOperationId(context);
         if (opId == null) { //keep 'do nothing' semantics for the case when there is no request context
            return null;
         }
         
         HashMap<String, Object> result = new HashMap<String, Object>(1);
         result.put("operationID", opId);
         return result;
      }
      
      /**
       * Follows the future through its activation and request to the request context, then reads
       * the ID from there.
       */
      public static String getOperationId(ServerFuture future) {
          return getOperationId(future.getActivation().getRequest().getRequestContext());
      }
      
      public static String getOperationId(RequestContext context) {
         if (context == null) {
            return null;
         }
         
         // Any stored object is accepted and converted with toString, so the stored value need not
         // be a String.
         Object result = context.get("operationID");
         if (result == null) {
            return null;
         }
         
         return result.toString();
      }

      /**
       * The context must not be null. Any existing ID is overwritten.
       */
      public static void generateDiagnosticContext(RequestContext context){
         context.put("operationID", generateOpId());
      }
      
      public static String generateOpId() {
         return UUID.randomUUID().toString();
      }
}
