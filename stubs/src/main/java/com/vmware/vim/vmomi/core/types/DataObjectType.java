// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * The type of a data object.
 */
public interface DataObjectType extends ComplexType {
}
