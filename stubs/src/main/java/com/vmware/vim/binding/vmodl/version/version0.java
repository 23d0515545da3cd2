// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl.version;

/**
 * Marks the built-in base version: namespace "vmodl", version id "version0".
 */
public final class version0 {

   public static final String NAMESPACE = "vmodl";

   private version0() {
   }
}
