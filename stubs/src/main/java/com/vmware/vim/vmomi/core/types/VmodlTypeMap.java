// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * Finds VMODL types by Java class, by WSDL name or by value.
 */
public interface VmodlTypeMap {

   /**
    * The type of this Java class, or null.
    */
   VmodlType getVmodlType(Class<?> clazz);

   /**
    * The type of this WSDL or XSD name, or null.
    */
   VmodlType getVmodlType(String typeName);

   /**
    * The already loaded type of this WSDL name, or null.
    */
   VmodlType getLoadedVmodlType(String wsdlName);

   /**
    * The type of this value, or null for null or a value of no VMODL type.
    */
   VmodlType getDynamicVmodlType(Object value);
}
