/*
 * Turns any exception into a RuntimeFault: faults pass through unchanged, and any other exception
 * is wrapped in a new SystemError that carries a message, a reason and the original as its cause.
 */
package com.vmware.vim.vmomi.server.exception;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.fault.SystemError;

public class ExceptionUtil {
   public static String UNKNOWN_REASON = "Unknown reason";

   public static RuntimeFault buildFaultForInternalException(Exception ex,
                                                             String msg) {
      // An exception that already is a RuntimeFault is returned as is, so msg is not applied to
      // it.
      if (ex instanceof RuntimeFault) {
         return (RuntimeFault) ex;
      }
      SystemError systemError = new SystemError();
      systemError.setMessage(msg);

      String reason = ex.getMessage();
      systemError.setReason(reason != null ? reason : UNKNOWN_REASON);
      systemError.initCause(ex);
      return systemError;
   }

   public static RuntimeFault buildFaultForInternalException(Exception ex) {
      return buildFaultForInternalException(ex, "Internal server error");
   }
}
