// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * A data object or fault type.
 */
public interface ComplexType extends VmodlType {

   /**
    * True if this type is other or derives from it.
    */
   boolean isA(ComplexType other);

   /**
    * The property of this name, or null.
    */
   ComplexTypeField getProperty(String name);

   /**
    * All properties, the inherited ones first.
    */
   ComplexTypeField[] getProperties();

   /**
    * A new empty instance.
    */
   Object newInstance();
}
