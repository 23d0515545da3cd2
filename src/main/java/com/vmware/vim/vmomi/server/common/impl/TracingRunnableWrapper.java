package com.vmware.vim.vmomi.server.common.impl;

import com.vmware.vim.vmomi.core.tracing.Tracer;
import com.vmware.vim.vmomi.server.common.TracingSpanProvider;

import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adds tracing spans to {@link Runnable} objects which are executed in other threads.
 *
 */
class TracingRunnableWrapper implements Runnable {
   private static final Log _logger = LogFactory.getLog(TracingRunnableWrapper.class);

   private final Runnable wrapped;
   private final Tracer.Span span;

   public TracingRunnableWrapper(Runnable wrapped, Tracer.Span span) {
      this.wrapped = wrapped;
      this.span = span;
   }

   @Override
   public void run() {
      Tracer.Span transferredSpan = span;
      if (wrapped instanceof TracingSpanProvider) {
         try {
            TracingSpanProvider spanProvider = (TracingSpanProvider) wrapped;
            transferredSpan = (Tracer.Span) spanProvider.getTracingSpan();
         } catch (RuntimeException e) {
            // Catch and log this exception to make sure that executor doesn't get disturbed
            _logger.warn("Failed to extract span", e);
         }
      }

      if (transferredSpan == null) {
         wrapped.run();
      } else {
         if (_logger.isDebugEnabled()) {
            logThreadSwitch(transferredSpan);
         }
         transferredSpan.runWithinSpanContext(wrapped);
      }
   }

   private void logThreadSwitch(Tracer.Span span) {
      String wrappedClassName = wrapped.getClass().getSimpleName();
      if (wrappedClassName.isEmpty()) {
         // For anonymous inner classes. Add the event but don't add the attribute.
         span.addThreadSwitchEvent();
      } else {
         span.addThreadSwitchEvent(Collections.singletonMap("runnable", wrappedClassName));
      }
   }

   @Override
   public String toString() {
      return "TracingRunnableWrapper{" +
         "wrapped=" + wrapped +
         ", span=" + span +
         '}';
   }
}
