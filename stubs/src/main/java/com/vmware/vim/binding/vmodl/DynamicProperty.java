// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl;

/**
 * A named value of any type. Its VMODL type is the data object type "DynamicProperty" with the
 * properties name and val.
 */
public interface DynamicProperty extends DataObject {

   String getName();

   void setName(String name);

   Object getVal();

   void setVal(Object val);
}
