// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.vmodl;

/**
 * A value of kind PROPERTY_PATH.
 */
public class PropertyPath {
   private final String _path;

   public PropertyPath(String path) {
      _path = path;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof PropertyPath && _path.equals(((PropertyPath) o)._path);
   }

   @Override
   public int hashCode() {
      return _path.hashCode();
   }

   @Override
   public String toString() {
      return _path;
   }
}
