// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import com.vmware.vim.vmomi.core.types.VmodlVersion;

/**
 * A version: compatible with every version of its namespace.
 */
class VmodlVersionImpl implements VmodlVersion {
   private final String _namespace;
   private final String _versionId;

   VmodlVersionImpl(String namespace, String versionId) {
      _namespace = namespace;
      _versionId = versionId;
   }

   @Override
   public String getNamespace() {
      return _namespace;
   }

   @Override
   public String getVersionId() {
      return _versionId;
   }

   @Override
   public boolean shouldMarshallNamespace() {
      return true;
   }

   @Override
   public boolean isCompatible(VmodlVersion requested) {
      return requested != null && _namespace.equals(requested.getNamespace());
   }

   @Override
   public String toString() {
      return _namespace + "/" + _versionId;
   }
}
