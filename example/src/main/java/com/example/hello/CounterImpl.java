/*
 * Holds an int counter on a managed object; both read and update lock the instance, so concurrent
 * increments are not lost, and each completes its future with a value.
 */
package com.example.hello;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

public class CounterImpl extends ManagedObjectBase implements Counter {
   private int _value;

   public CounterImpl(String moId, AdapterServer server) {
      super(moId, server);
   }

   @Override
   public void getValue(Future<Integer> result) {
      synchronized (this) {
         result.set(_value);
      }
   }

   @Override
   public void increment(int by, Future<Integer> result) {
      int value;
      synchronized (this) {
         // The sum is taken inside the lock and the future set outside it: value 3 with
         // increment(2) returns 5; overflow wraps as Java int arithmetic does.
         value = _value += by;
      }
      result.set(value);
   }
}
