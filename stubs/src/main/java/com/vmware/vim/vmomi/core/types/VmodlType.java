// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * A VMODL type: its kind, its WSDL name and the Java class of its values.
 */
public interface VmodlType {

   /**
    * The kinds of VMODL types.
    */
   enum Kind {
      ANY, BOOL, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, STRING, DATETIME, URI, BINARY, TYPE_NAME,
      METHOD_NAME, PROPERTY_PATH, ENUM, MOREF, DATA_OBJECT, FAULT, MANAGED_OBJECT, ARRAY
   }

   Kind getKind();

   /**
    * The name on the wire (and in xsi:type).
    */
   String getWsdlName();

   /**
    * The name shown to people.
    */
   String getTypeName();

   Class<?> getTypeClass();
}
