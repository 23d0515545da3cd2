// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.util;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logging helpers.
 */
public final class LoggingUtil {

   private static final Log _logger = LogFactory.getLog(LoggingUtil.class);

   private LoggingUtil() {
   }

   /**
    * Logs the stack of every live thread as one warning.
    */
   public static void generateThreadDump() {
      StringBuilder dump = new StringBuilder("Thread dump:\n");
      for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
         Thread thread = entry.getKey();
         dump.append('"').append(thread.getName()).append("\" ").append(thread.getState())
               .append('\n');
         for (StackTraceElement frame : entry.getValue()) {
            dump.append("   at ").append(frame).append('\n');
         }
      }
      _logger.warn(dump);
   }
}
