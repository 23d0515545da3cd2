package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.Constants;

import javax.servlet.AsyncContext;
import javax.servlet.ServletConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsyncServletUtils {
   private static final Log _logger = LogFactory.getLog(AsyncServletUtils.class);

   private AsyncServletUtils() {
   }

   /**
    * Completes async context if it was not timed out or async listener was not timed out (if provided)
    *
    * @param asyncCtx
    *           The async context
    * @param asyncListener
    *           The async listener. Can be null.
    * @param timedOut
    *           if true the async context is considered as already timed out and is not completed
    */
   public static void completeAsyncContext(AsyncContext asyncCtx, AsyncServlet30Listener asyncListener,
                                           boolean timedOut) {
      // if async context is already timed out no need to complete the request
      if (asyncListener != null && asyncListener.isTimedOut()) {
         timedOut = true;
      }

      if (!timedOut && asyncCtx != null) {
         asyncCtx.complete();
      }
   }

   /**
    * Returns the timeout specified in the servlet init parameter, or default value (-1)
    *
    * @param config
    *           The servlet config
    * @return -1 if config is null or the "asyncTimeout" servlet init parameter is not specified, otherwise the timeout
    *         in milliseconds
    */
   public static long getAsyncTimeoutInitParam(ServletConfig config) {
      if (config == null) {
         return Constants.DEFAULT_ASYNC_TIMEOUT;
      }

      String paramAsyncTimeout = config.getInitParameter(Constants.ASYNC_TIMEOUT_KEY);
      long asyncTimeout = Constants.DEFAULT_ASYNC_TIMEOUT;

      try {
         if (paramAsyncTimeout != null) {
            asyncTimeout = Long.valueOf(paramAsyncTimeout);
         }
      } catch (NumberFormatException e) {
         if (_logger.isWarnEnabled()) {
            _logger.warn(
                    String.format("Servlet init param asyncTimeout is not a valid number. Using default value %d",
                                  asyncTimeout),
                    e);
         }
      }

      return asyncTimeout;
   }
}
