// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl;

/**
 * Marks a data object class.
 */
public interface DataObject {
}
