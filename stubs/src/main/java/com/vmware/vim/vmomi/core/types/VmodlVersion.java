// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * A version of a VMODL namespace.
 */
public interface VmodlVersion {

   /**
    * The bare namespace; the wire namespace is "urn:" + this.
    */
   String getNamespace();

   /**
    * The version id; null or empty for none.
    */
   String getVersionId();

   boolean shouldMarshallNamespace();

   boolean isCompatible(VmodlVersion requested);
}
