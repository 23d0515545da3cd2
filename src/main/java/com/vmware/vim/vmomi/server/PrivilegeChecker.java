package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.DataObject;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.core.types.ComplexTypeField;
import com.vmware.vim.vmomi.core.types.DataObjectType;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.VmodlArrayType;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlType.Kind;
import com.vmware.vim.vmomi.server.Authorizer.MoRefPrivilege;
import com.vmware.vim.vmomi.server.Authorizer.ObjectPrivilege;
import com.vmware.vim.vmomi.server.Authorizer.UriPrivilege;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** PrivilegeChecker is an implementation of the ActivationValidator is  designed to
 * perform security checks; it collects required privileges from an
 * incoming request and check with the Authorizer controller if the given
 * user has the appropriate permission.
 */
public class PrivilegeChecker implements ActivationValidator
{
   // The low level entity which does the actual authorization
   private Authorizer _authorizer;

   private PrivilegeAuthorizer _objAuthorizer;

   /** Some system level privilege ids */
   static public class Privilege {
      /** Signals dynamic privilege determined by the target object */
      public static final String DYNAMIC  = "dynamic";

      public static final String SYSTEM_READ = "System.Read";

      public static final String SYSTEM_VIEW = "System.View";

      public static final String SYSTEM_ANON = "System.Anonymous";

      public static final String SYSTEM_GROUP = "System";
   }

   /** Constructor.
    *
    * @param authorizer The wired Authorizer controller.
    * @deprecated Use the other constructor with PrivilegeAuthorizer
    */
   @Deprecated
   public PrivilegeChecker(Authorizer authorizer) {
      _authorizer = authorizer;
   }

   /** Constructor.
    *
    * @param objAuthorizer The authorizer to check required privileges.
    */
   public PrivilegeChecker(PrivilegeAuthorizer objAuthorizer) {
      _objAuthorizer = objAuthorizer;
   }

   /** Adapts an ActivationValidator.Future to an Authorizer.Future. */
   static class AuthorizerFuture implements Authorizer.Future {
      private ActivationValidator.Future _future;

      AuthorizerFuture(ActivationValidator.Future future) {
         _future = future;
      }

      @Override
      public void setAuthorized() {
         _future.setValid();
      }

      @Override
      public void setSecurityError(SecurityError error) {
         _future.setFault(error);
      }

      @Override
      public boolean isAuthorized() {
         return _future.isValid();
      }

      @Override
      public SecurityError getSecurityError() {
         return (SecurityError) _future.getFault();
      }
   }

   @Override
   public void validate(Activation activation, ActivationValidator.Future future)
   {
      AuthorizerFuture authFuture = new AuthorizerFuture(future);
      if (_authorizer != null) {
         _authorizer.authorize(activation,
               collectRequiredMoRefPrivileges(activation), authFuture);
      } else {
         _objAuthorizer.authorize(activation,
               collectRequiredPrivileges(activation), authFuture);
      }
   }

   /** Collect the required (Object, privilegeId) pairs.
    *
    * @param activation The binding object encapsulating the method call.
    * @return The required (Object, privilegeId) pairs.
    */
   static List<ObjectPrivilege> collectRequiredPrivileges(Activation activation)
   {
      List<ObjectPrivilege> requiredPrivileges = new ArrayList<ObjectPrivilege>();

      ManagedMethod method = activation.getMethod();
      addMethodPrivileges(method, activation.getTarget(), requiredPrivileges);
      addParameterPrivileges(method, activation.getArgs(), requiredPrivileges);

      return requiredPrivileges;
   }

   /** Collect the required (MoRef, privilegeId) pairs.
    *
    * @param activation The binding object encapsulating the method call.
    * @return The required (MoRef, privilegeId) pairs.
    */
   static List<MoRefPrivilege> collectRequiredMoRefPrivileges(Activation activation)
   {
      List<ObjectPrivilege> requiredPrivileges = collectRequiredPrivileges(activation);
      List<MoRefPrivilege> requiredMoRefPrivileges = new ArrayList<MoRefPrivilege>();
      for (ObjectPrivilege objPrivilege : requiredPrivileges)
      {
         if (objPrivilege instanceof MoRefPrivilege) {
            requiredMoRefPrivileges.add((MoRefPrivilege) objPrivilege);
         }
      }
      return requiredMoRefPrivileges;
   }

   /** Collect the privilege required to invoke a method.
    *
    * @param method The method for which the required privileges are collected.
    * @param targetMo The target managed object.
    * @param privileges The list of privilege objects to be returned.
    */
   static void addMethodPrivileges(ManagedMethod method, ManagedObject targetMo,
         List<ObjectPrivilege> privileges)
   {
      String methodPrivilege = method.getPrivilegeId();
      // A missing privilege id falls back to System.Read; a dynamic one is passed on for the
      // authorizer to determine from the target object.
      if (methodPrivilege == null) {
         methodPrivilege = Privilege.SYSTEM_READ;
      }
      privileges.add(new MoRefPrivilege(targetMo._getRef(), methodPrivilege));
   }
   /** Collect the privileges required to invoke a method with parameters.
    *
    * @param method The method for which the required privileges are collected.
    * @param args The arguments of the invocation.
    * @param privileges The list of privilege objects to be returned.
    */
   static void addParameterPrivileges(ManagedMethod method, Object[] args,
         List<ObjectPrivilege> privileges)
   {
      VmodlField[] parameters = method.getParameters();

      for (int i = 0; i < parameters.length; i++) {
         VmodlField parameter = parameters[i];
         if (args[i] == null) {
            continue;
         }
         String paramPrivilege = parameter.GetPrivilegeId();
         if (paramPrivilege == null) {
            paramPrivilege = Privilege.SYSTEM_READ;
         }

         switch (parameter.getType().getKind()) {
            case ARRAY:
               // Each item of the array must be checked
               VmodlArrayType arrayType = (VmodlArrayType) parameter.getType();
               addArrayPrivileges(arrayType.getComponentType(), args[i], paramPrivilege, privileges);
               break;
            case MOREF:
               // A moref is passed as a parameter. Add priv to list of priv to be checked
               ManagedObjectReference moRef = (ManagedObjectReference) args[i];
               privileges.add(new MoRefPrivilege(moRef, paramPrivilege));
               break;
            case DATA_OBJECT:
               addDataObjectReadPrivileges((DataObject)args[i],
                     (DataObjectType) parameter.getType(), privileges);
               break;
            case URI:
               privileges.add(new UriPrivilege((URI) args[i], paramPrivilege));
               break;
            default:
               // Other types do not contain MoRef or non-managed object ref.
               break;
         }
      }
   }

   /** A helper method to validate the read privileges of
    * a data object. The method calls itself recursively
    * to traverse the data object and collect MoRef, the associated
    * privilege along with it.
    *
    * @param dataObject The data object to be accessed.
    * @param dataObjectType The type of data object.
    * @param privileges List of ObjectPrivilege to be returned.
    */
   static void addDataObjectReadPrivileges(DataObject dataObject, DataObjectType dataObjectType,
         List<ObjectPrivilege> privileges)
   {
      for (ComplexTypeField property : dataObjectType.getProperties()) {
         if (property.isLink()) {
            // Skip link properties
            continue;
         }
         Object value = property.get(dataObject);
         if (value != null) {
            String privilege = property.GetPrivilegeId();
            if (privilege == null) {
               privilege = Privilege.SYSTEM_READ;
            }
            Kind kind = property.getType().getKind();
            if (kind == Kind.MOREF) {
               // Add the ManagedObjectReference to the list
               privileges.add(new MoRefPrivilege((ManagedObjectReference) value, privilege));
            } else if (kind == Kind.DATA_OBJECT) {
               // Recursive call to handle the embedded object value.
               addDataObjectReadPrivileges((DataObject) value,
                     (DataObjectType) property.getType(), privileges);
            } else if (kind == Kind.ARRAY) {
               VmodlArrayType arrayType = (VmodlArrayType) property.getType();
               addArrayPrivileges(arrayType.getComponentType(), value, privilege, privileges);
            } else if (kind == Kind.URI) {
               privileges.add(new UriPrivilege((URI)value, privilege));
            }
         }
      }
   }

   /** A helper method to validate the read privileges of an array of
    * managed object reference/data objects.
    *
    * @param itemType The component type of the array.
    * @param value A type-cast array of managed object/data objects.
    * @param privId The privilege required for each item.
    * @param privileges List of moref/privilege pairs to be returned.
    */
   static void addArrayPrivileges(VmodlType itemType, Object value, String privId,
         List<ObjectPrivilege> privileges)
   {
      if (itemType.getKind() == Kind.MOREF) {
         // An array of ManagedObjectReferences.
         ManagedObjectReference[] moRefs = (ManagedObjectReference[]) value;
         // Iterate through the moref array
         for (ManagedObjectReference moRef : moRefs) {
            privileges.add(new MoRefPrivilege(moRef, privId));
         }
      } else if (itemType.getKind() == Kind.DATA_OBJECT) {
         // We must traverse into each data object in the array and add their moref privileges
         DataObject[] dataObjects = (DataObject[]) value;
         for (DataObject dataObject : dataObjects) {
            addDataObjectReadPrivileges(dataObject, (DataObjectType) itemType, privileges);
         }
      } else if (itemType.getKind() == Kind.URI) {
         URI[] uris = (URI[]) value;
         for (URI uri : uris) {
            privileges.add(new UriPrivilege(uri, privId));
         }
      }

   }
}
