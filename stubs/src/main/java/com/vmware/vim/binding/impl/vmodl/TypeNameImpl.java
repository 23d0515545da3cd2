// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.TypeName;

/**
 * A type name; toString gives it.
 */
public class TypeNameImpl implements TypeName {
   private final String _name;

   public TypeNameImpl(String name) {
      _name = name;
   }

   @Override
   public String toString() {
      return _name;
   }
}
