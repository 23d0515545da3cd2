// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * An array type.
 */
public interface VmodlArrayType extends VmodlType {

   VmodlType getComponentType();

   /**
    * A new Java array of the component class.
    */
   Object newInstance(int length);
}
