package com.example.hello;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.vmomi.core.Future;

/**
 * The example's second managed object, referred to by the greetings.
 */
public interface Counter extends ManagedObject {

   void getValue(Future<Integer> result);

   void increment(int by, Future<Integer> result);
}
