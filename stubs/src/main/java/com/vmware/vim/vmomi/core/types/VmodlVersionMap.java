// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * The versions, one per marker class.
 */
public interface VmodlVersionMap {

   VmodlVersion getVersion(Class<?> versionMarker);
}
