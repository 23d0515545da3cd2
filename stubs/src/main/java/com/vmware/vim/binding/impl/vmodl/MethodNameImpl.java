// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.MethodName;

/**
 * A method name; toString gives it.
 */
public class MethodNameImpl implements MethodName {
   private final String _name;

   public MethodNameImpl(String name) {
      _name = name;
   }

   @Override
   public String toString() {
      return _name;
   }
}
