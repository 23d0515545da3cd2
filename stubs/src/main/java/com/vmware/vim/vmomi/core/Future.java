// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core;

/**
 * Completion callback of a managed call: the callee completes it once, with a result or a fault.
 */
public interface Future<T> extends java.util.concurrent.Future<T> {

   /**
    * Completes the call with its result.
    */
   void set(T result);

   /**
    * Completes the call with a fault; {@link #get()} then throws an ExecutionException with it.
    */
   void setException(Exception fault);
}
