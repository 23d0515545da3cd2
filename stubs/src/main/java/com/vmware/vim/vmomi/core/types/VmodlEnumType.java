// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * An enum type; its type class is the Java enum.
 */
public interface VmodlEnumType extends VmodlType {
}
