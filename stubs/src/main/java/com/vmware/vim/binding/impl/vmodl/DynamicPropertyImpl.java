// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.DynamicProperty;

/**
 * A named value of any type.
 */
public class DynamicPropertyImpl implements DynamicProperty {
   private String _name;
   private Object _val;

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }

   @Override
   public Object getVal() {
      return _val;
   }

   @Override
   public void setVal(Object val) {
      _val = val;
   }
}
