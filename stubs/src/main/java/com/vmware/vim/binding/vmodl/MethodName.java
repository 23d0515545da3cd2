// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl;

/**
 * A value of kind METHOD_NAME; toString gives the name.
 */
public interface MethodName {
}
