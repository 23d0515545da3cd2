/*
 * Holds the element names _this and returnval, and ThisField, a fixed VmodlField for the _this
 * element. That field is required, single-valued, not a link and not secret, carries no privilege,
 * has the ManagedObjectReference type with ManagedObject as its managed object type, and is
 * visible according to the version it was built with.
 */
package com.vmware.vim.vmomi.server.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.types.impl.VmodlContextImpl;

public class Fields {

   public static final String THIS_ELEMENT_NAME = "_this";
   public static final String RESULT_ELEMENT_NAME = "returnval";

   public static class ThisField implements VmodlField {
      String _name;
      VmodlType _type;
      VmodlType _managedObjectType;
      VmodlVersion _version;

      /**
       * Both types are looked up in the core context's type map each time a field is built; the
       * name is always _this.
       */
      public ThisField(VmodlVersion version) {
         _name = THIS_ELEMENT_NAME;
         _version = version;
         _type = VmodlContextImpl.getCoreContext().getVmodlTypeMap()
               .getVmodlType(ManagedObjectReference.class);
         _managedObjectType = VmodlContextImpl.getCoreContext().getVmodlTypeMap()
               .getVmodlType(ManagedObject.class);
      }

      public String getName() {
         return _name;
      }

      public String getWsdlName() {
         return _name;
      }

      public VmodlType getType() {
         return _type;
      }

      public VmodlVersion getVersion() {
         return _version;
      }

      /**
       * No privilege id is attached to this field.
       */
      public String GetPrivilegeId() {
         return null;
      }

      public boolean isOptional() {
         return false;
      }

      public VmodlType getManagedObjectType() {
         return _managedObjectType;
      }

      public boolean isLink() {
         return false;
      }

      public boolean isLinkable() {
         return false;
      }

      /**
       * Visible for a requested version exactly when VmodlVersion.isCompatible accepts it against
       * the field's own version.
       */
      public boolean isVisible(VmodlVersion version) {
         return _version.isCompatible(version);
      }

      public VmodlType getLinkType() {
         return null;
      }

      public boolean isSecret() {
         return false;
      }

      public CollectionType getCollectionType() {
         return CollectionType.NONE;
      }

   }
}
