/*
 * Calls the managed method of an activation by reflection, on the activation's target with its
 * arguments, and logs the call at trace or debug level. Failures are not thrown to the executor
 * but stored on the activation's future argument. RuntimeFault and other exceptions from the
 * method are stored unchanged, while reflection or setup failures become an internal fault. Only
 * an Error raised by the invoked method leaves run.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.common.DiagnosticContextProvider;
import com.vmware.vim.vmomi.server.exception.ExceptionUtil;
import com.vmware.vim.vmomi.server.util.DataObjectLoggerUtil;
import com.vmware.vim.vmomi.server.util.DiagnosticContextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InvocationTask implements Runnable, DiagnosticContextProvider {

   // Members -----------------------------------------------------------------

   private static final Log     _logger =
                                           LogFactory
                                              .getLog(InvocationTask.class);
   /**
    * Package-private. Holds the activation whose method, target, arguments and future argument are
    * all read in run.
    */
   Activation                   _activation;

   // Constructors ------------------------------------------------------------

   public InvocationTask(Activation activation) {
      _activation = activation;
   }

   // Runnable Implementation -------------------------------------------------

   public void run() {
      try {
         // The java.lang.reflect.Method is reached through the activation's ManagedMethod. A
         // failure here, or anywhere before the call, lands in the final catch as an internal
         // server error.
         Method method = _activation.getMethod().getMethod();
         // At trace level the message carries the correlator, the target reference value and each
         // argument formatted against its parameter description. At debug level only the class and
         // method name are logged.
         if (_logger.isTraceEnabled()) {
            StringBuilder buffer =
                                 new StringBuilder(
                                                   String
                                                      .format("(%3$s) Invoking %1$s.%2$s() [MORef %4$s] with parameters:",
                                                              method
                                                                 .getDeclaringClass()
                                                                 .getName(),
                                                              method.getName(),
                                                              _activation
                                                                 .getRequest()
                                                                 .getCorrelator(),
                                                              _activation
                                                                 .getTarget()
                                                                 ._getRef()
                                                                 .getValue()));
            for (int i = 0; i < _activation.getArgs().length - 1; i++) {
               buffer.append('\n');
               DataObjectLoggerUtil.formatField(buffer, _activation
                                                           .getMethod()
                                                           .getParameters()[i],
                                                _activation.getArgs()[i]);
            }
            _logger.trace(buffer.toString());
         } else if (_logger.isDebugEnabled()) {
            String buffer =
                            String.format("Invoking %1$s.%2$s",
                                          method.getDeclaringClass().getName(),
                                          method.getName());
            _logger.debug(buffer);
         }
         // The value returned by the reflective call is discarded. On success this task sets
         // nothing on the future argument.
         method
            .invoke(_activation.getTarget(), _activation.getArgs());
         if (_logger.isTraceEnabled()) {
            _logger.trace(String
                             .format("(%3$s) Exiting %1$s.%2$s [MORef %4$s]",
                                     method.getDeclaringClass().getName(),
                                     method.getName(),
                                     _activation.getRequest().getCorrelator(),
                                     _activation
                                        .getTarget()
                                        ._getRef()
                                        .getValue()));
         }
      } catch (InvocationTargetException e) {
         Throwable cause = e.getCause();
         // A missing cause cannot be tied to the method, so it is reported as an internal failure
         // of the invocation itself.
         if (cause == null) {
            handleInternalServerException(e);
         } else if (cause instanceof RuntimeFault) {
            if (_logger.isDebugEnabled()) {
               _logger.debug("Managed method threw RuntimeFault", cause);
            }
            // A RuntimeFault reaches the future unchanged and is logged only at debug level,
            // unlike other method exceptions, which are logged as errors.
            _activation.getFutureArg().setException((RuntimeFault) cause);
         } else if (cause instanceof Exception) {
            handleUnexpectedMethodException((Exception) cause);
         } else {
            if (_logger.isErrorEnabled()) {
               _logger.error("Method invocation threw unexpected error!", cause);
            }
            // A cause that is not an Exception is cast to Error and rethrown, so it leaves run
            // without the future being set.
            throw (Error) cause;
         }
      } catch (Exception ex) {
         // Reached for reflection failures, such as an inaccessible method or wrong argument
         // types, and for exceptions thrown while building log messages. All of these become an
         // internal fault.
         handleInternalServerException(ex);
      }
   }

   // -------------------------------------------------------------------------

   private void handleUnexpectedMethodException(Exception ex) {
      // Exceptions from the method other than RuntimeFault are passed to the future unchanged, but
      // are logged at error level.
      if (_logger.isErrorEnabled()) {
         _logger.error("Method invocation threw unexpected exception!", ex);
      }
      _activation.getFutureArg().setException(ex);
   }

   private void handleInternalServerException(Exception ex) {
      if (_logger.isErrorEnabled()) {
         _logger.error("Internal server error during managed method invocation",
                       ex);
      }
      // Internal failures are turned into a fault by ExceptionUtil before being set, rather than
      // being handed over as the raw exception.
      _activation.getFutureArg().setException(ExceptionUtil
                                                  .buildFaultForInternalException(ex));
   }
   
   // DiagnosticContextProvider Implementation --------------------------------

   @Override
   public Map<String, Object> getDiagnosticContext() {
      return DiagnosticContextUtils.getDiagnosticContext(_activation
                                                            .getRequest()
                                                            .getRequestContext());
   }
}
