// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

import java.lang.reflect.Method;

import com.vmware.vim.binding.vmodl.ManagedObject;

/**
 * The type of a managed object: its methods and properties.
 */
public interface ManagedObjectType extends VmodlType {

   @Override
   Class<? extends ManagedObject> getTypeClass();

   /**
    * The property whose synchronous or asynchronous getter is this method, or null.
    */
   ManagedProperty getManagedProperty(Method method);

   /**
    * The property of this name, or null.
    */
   ManagedProperty getManagedProperty(String name);

   ManagedProperty[] getManagedProperties();

   /**
    * The method for this synchronous or asynchronous Java method, or null.
    */
   ManagedMethod getMethod(Method method);

   /**
    * The method of this WSDL name, or null.
    */
   ManagedMethod getWsdlMethod(String wsdlName);

   /**
    * All methods (property accessors too); with inherited, those of the super types as well.
    */
   ManagedMethod[] getMethods(boolean inherited);
}
