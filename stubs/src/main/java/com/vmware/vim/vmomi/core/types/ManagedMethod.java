// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

import java.lang.reflect.Method;

/**
 * A method of a managed object type.
 */
public interface ManagedMethod {

   String getName();

   String getWsdlName();

   /**
    * The asynchronous Java method: the parameters, then a Future.
    */
   Method getMethod();

   VmodlField[] getParameters();

   /**
    * The result field "returnval"; its type is null for void.
    */
   VmodlField getResult();

   /**
    * The declared fault of this WSDL name, or null.
    */
   VmodlType getFault(String faultWsdlName);

   VmodlType[] getFaults();

   /**
    * The property of an accessor, else null.
    */
   ManagedProperty getManagedProperty();

   boolean isVisible(VmodlVersion version);

   boolean isInternal();

   String getPrivilegeId();
}
