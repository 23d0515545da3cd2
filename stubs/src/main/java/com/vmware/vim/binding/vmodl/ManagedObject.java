// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl;

/**
 * A server object; the VMODL type of an interface that extends this one is a managed object type.
 */
public interface ManagedObject {

   ManagedObjectReference _getRef();
}
