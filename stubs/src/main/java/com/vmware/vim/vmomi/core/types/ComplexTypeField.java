// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * A property of a data object or fault.
 */
public interface ComplexTypeField extends VmodlField {

   /**
    * The value of this property on target, primitives boxed.
    */
   Object get(Object target);

   void set(Object target, Object value);
}
