// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.Future;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One-shot {@link Future} whose {@link #get()} blocks until it is completed. The first completion
 * wins; later ones are ignored.
 */
public class BlockingFuture<T> implements Future<T> {

   private final CountDownLatch _done = new CountDownLatch(1);
   private T                    _result;
   private Exception            _fault;

   @Override
   public void set(T result) {
      complete(result, null);
   }

   @Override
   public void setException(Exception fault) {
      complete(null, fault);
   }

   private synchronized void complete(T result, Exception fault) {
      if (_done.getCount() > 0) {
         _result = result;
         _fault = fault;
         _done.countDown();
      }
   }

   @Override
   public T get() throws InterruptedException, ExecutionException {
      _done.await();
      return outcome();
   }

   @Override
   public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
         TimeoutException {
      if (!_done.await(timeout, unit)) {
         throw new TimeoutException();
      }
      return outcome();
   }

   private T outcome() throws ExecutionException {
      if (_fault != null) {
         throw new ExecutionException(_fault);
      }
      return _result;
   }

   @Override
   public boolean cancel(boolean mayInterruptIfRunning) {
      return false;
   }

   @Override
   public boolean isCancelled() {
      return false;
   }

   @Override
   public boolean isDone() {
      return _done.getCount() == 0;
   }
}
