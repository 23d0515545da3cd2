// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.version.version0;
import com.vmware.vim.vmomi.core.exception.InternalException;
import com.vmware.vim.vmomi.core.types.VmodlArrayType;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

/**
 * A field: optional unless set otherwise, visible in every version, no privilege id, secret when
 * its name holds "password" (in any case), no link. A reference field refers to the type of its
 * managed object class name, or to ManagedObject when none is set.
 */
public class VmodlFieldImpl implements VmodlField {
   private final VmodlContext _context;
   private String _name;
   private VmodlType _type;
   private boolean _optional = true;
   private String _managedObjectClassName;

   public VmodlFieldImpl(VmodlContext ctx) {
      _context = ctx;
   }

   VmodlFieldImpl(VmodlContext ctx, String name, VmodlType type, boolean optional) {
      _context = ctx;
      _name = name;
      _type = type;
      _optional = optional;
   }

   public void setType(VmodlType type) {
      _type = type;
   }

   /**
    * @param fqcn the Java interface of the managed object type a reference field refers to
    */
   public void setManagedObjectClassName(String fqcn) {
      _managedObjectClassName = fqcn;
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public String getWsdlName() {
      return _name;
   }

   @Override
   public VmodlType getType() {
      return _type;
   }

   @Override
   public VmodlVersion getVersion() {
      return _context.getVmodlVersionMap().getVersion(version0.class);
   }

   @Override
   public String GetPrivilegeId() {
      return null;
   }

   @Override
   public boolean isOptional() {
      return _optional;
   }

   @Override
   public VmodlType getManagedObjectType() {
      if (_managedObjectClassName != null) {
         return _context.getVmodlTypeMap().getVmodlType(loadClass(_managedObjectClassName));
      }
      VmodlType type = _type instanceof VmodlArrayType
            ? ((VmodlArrayType) _type).getComponentType() : _type;
      return type != null && type.getKind() == VmodlType.Kind.MOREF
            ? _context.getVmodlTypeMap().getVmodlType(ManagedObject.class) : null;
   }

   private static Class<?> loadClass(String name) {
      try {
         ClassLoader loader = Thread.currentThread().getContextClassLoader();
         return Class.forName(name, false,
               loader != null ? loader : VmodlFieldImpl.class.getClassLoader());
      } catch (ClassNotFoundException e) {
         throw new InternalException("Unknown managed object class " + name, e);
      }
   }

   @Override
   public boolean isLink() {
      return false;
   }

   @Override
   public boolean isLinkable() {
      return false;
   }

   @Override
   public boolean isVisible(VmodlVersion version) {
      return true;
   }

   @Override
   public VmodlType getLinkType() {
      return null;
   }

   @Override
   public boolean isSecret() {
      return _name != null && _name.toLowerCase().contains("password");
   }

   @Override
   public CollectionType getCollectionType() {
      return CollectionType.NONE;
   }

   @Override
   public String toString() {
      return _name + " (" + _type + ")";
   }
}
