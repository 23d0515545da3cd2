// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * A parameter, result or property.
 */
public interface VmodlField {

   /**
    * How a field holds a collection.
    */
   enum CollectionType {
      NONE
   }

   String getName();

   String getWsdlName();

   /**
    * The type; null for void.
    */
   VmodlType getType();

   VmodlVersion getVersion();

   String GetPrivilegeId();

   boolean isOptional();

   /**
    * For a reference field, the type of the object referred to.
    */
   VmodlType getManagedObjectType();

   boolean isLink();

   boolean isLinkable();

   boolean isVisible(VmodlVersion version);

   VmodlType getLinkType();

   boolean isSecret();

   CollectionType getCollectionType();
}
