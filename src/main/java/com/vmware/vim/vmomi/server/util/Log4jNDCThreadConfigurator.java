/*
 * Pushes one log4j NDC entry built from a task's diagnostic context before the task runs, and
 * clears the thread's NDC afterwards. Only Runnables that are DiagnosticContextProvider instances
 * are affected.
 */
package com.vmware.vim.vmomi.server.util;

import com.vmware.vim.vmomi.server.common.DiagnosticContextProvider;
import com.vmware.vim.vmomi.server.common.ThreadConfigurator;

import java.util.Map;

import org.apache.log4j.NDC;

public class Log4jNDCThreadConfigurator implements ThreadConfigurator{

   @Override
   public void before(Runnable r) {
      DiagnosticContextProvider dcp = getDiagnosticContext(r);
      if (dcp != null) {
         Map<String, Object> dc = dcp.getDiagnosticContext();
         if (dc != null) {
            // Entries are joined as key=value, separated by commas, in the map's iteration order.
            // For example, {operationID=abc} becomes "operationID=abc".
            StringBuilder diagnosticMessage = new StringBuilder();
            for (String key: dc.keySet()) {
               if (diagnosticMessage.length() > 0) {
                  diagnosticMessage.append(',');
               }
               diagnosticMessage.append(key).append('=').append(dc.get(key));  
            }
            NDC.push(diagnosticMessage.toString());
         }
      }
   }

   @Override
   public void after(Runnable r) {
      DiagnosticContextProvider dcp = getDiagnosticContext(r);
      if (dcp != null) {
         // NDC.remove() discards the whole NDC of this thread, not only the entry pushed in
         // before. It runs even if before pushed nothing because the map was null.
         NDC.remove();
      }
   }

   private DiagnosticContextProvider getDiagnosticContext(Runnable r) {
      if (r instanceof DiagnosticContextProvider) {
         return (DiagnosticContextProvider) r;
      }
      return null;
   }

}
