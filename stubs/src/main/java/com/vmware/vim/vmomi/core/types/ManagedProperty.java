// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * A property of a managed object type.
 */
public interface ManagedProperty extends VmodlField {

   /**
    * The asynchronous getter.
    */
   ManagedMethod getAccessor();
}
