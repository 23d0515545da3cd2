/*
 * Copies a task's diagnostic context into the log4j MDC while the task runs. before puts every
 * entry of the map supplied by a Runnable that is a DiagnosticContextProvider. after removes the
 * same keys. Runnables of any other type are left untouched.
 */
package com.vmware.vim.vmomi.server.util;

import com.vmware.vim.vmomi.server.common.DiagnosticContextProvider;
import com.vmware.vim.vmomi.server.common.ThreadConfigurator;

import java.util.Map;

import org.apache.log4j.MDC;

public class Log4jMDCThreadConfigurator implements ThreadConfigurator{

   @Override
   public void before(Runnable r) {
      DiagnosticContextProvider dcp = getDiagnosticContext(r);
      // The provider's map is fetched again on each call, so before and after act on whatever the
      // provider returns at that moment.
      if (dcp != null && dcp.getDiagnosticContext() != null) {
         Map<String, Object> dc = dcp.getDiagnosticContext();
         if (dc != null) {
            for (String key: dc.keySet()) {
               MDC.put(key, dc.get(key));
            }
         }
      }
   }

   @Override
   public void after(Runnable r) {
      DiagnosticContextProvider dcp = getDiagnosticContext(r);
      if (dcp != null && dcp.getDiagnosticContext() != null) {
         // Keys are removed by name, so an MDC value under the same key set earlier on this thread
         // is also removed.
         for (String key: dcp.getDiagnosticContext().keySet()) {
            MDC.remove(key);
         }
      }
   }

   private DiagnosticContextProvider getDiagnosticContext(Runnable r) {
      if (r instanceof DiagnosticContextProvider) {
         return (DiagnosticContextProvider) r;
      }
      return null;
   }

}
