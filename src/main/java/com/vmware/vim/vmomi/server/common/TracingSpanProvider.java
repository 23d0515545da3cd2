package com.vmware.vim.vmomi.server.common;

/**
 * @see com.vmware.vim.vmomi.server.common.impl.TracingRunnableWrapper
 *
 */
public interface TracingSpanProvider {

   /**
    * @see com.vmware.vim.vmomi.core.tracing.Tracer.Span
    */
   Object getTracingSpan();
}
