package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SecurityError;

import java.net.URI;
import java.util.List;

/** An Authorizer is used to check if an user is authorized to access an resource.
 */
public interface Authorizer {
   /** Base class for object/privilege pair
    */
   static class ObjectPrivilege {
      private Object _obj;
      private String _privilege;
      protected ObjectPrivilege(Object obj, String privilege) {
         _obj = obj;
         _privilege = privilege;
      }

      public Object getObject() {
         return _obj;
      }

      public String getPrivilege() {
         return _privilege;
      }
   }

   /** A pair of MoRef and required privilege for this MoRef. It is
    * for authorizing a method invocation for a particular MoRef
    * object
    */
   static class MoRefPrivilege extends ObjectPrivilege {
      public MoRefPrivilege(ManagedObjectReference obj, String privilege) {
         super(obj, privilege);
      }

      public ManagedObjectReference getManagedObjectReference() {
         return (ManagedObjectReference) getObject();
      }
   }

   /** A pair of a non-managed object and required privilege for this URI.
    */
   static class UriPrivilege extends ObjectPrivilege {
      public UriPrivilege(URI obj, String privilege) {
         super(obj, privilege);
      }

      public URI getUri() {
         return (URI) getObject();
      }
   }

   public interface Future {
      /** Inform server the Authorizer instance completed
       * successfully. Only one of the setAuthorized() or setSecurityError
       * method can be called once.
       */
      public void setAuthorized();
      /** Inform server the Authorizer instance completed
       * but user was not authorized. Only one of the setAuthorized or setSecurityError
       * method can be called once. Both can be called at most once.
       */
      public void setSecurityError(SecurityError error);

      /** Consumer can use this method to check if the Authorizer
       * instance was used. This method must not be called during the
       * authorize() callback. i.e. It must be called only when
       * the request is completed. This method always returns false if
       * neither setAuthorized nor setSecurityError is called.
       *
       * @return true if setAuthorized was called and setSecurityError was not called
       */
      public boolean isAuthorized();

      /** Consumer can use this method to get the Exception
       * object set by the Authorizer callback.
       * It returns null if setAuthorized was called or if no setSecurityError
       * was called. This method must be called only when the request
       * is completed.
       *
       * @return Exception if setSecurityError was called. Returns null if setSecurityError
       * was not called.
       */
      public SecurityError getSecurityError();
   }

   /** The authorize() method can be used to perform the authorization check
    * before invoking the target.
    *
    * @param activation provide information of the current activation,
    *        such as target on which a method is invoked, the name of
    *        the invoked method, the request, etc.
    * @param requiredPrivileges the list of MoRef/privilege pairs that
    *        the caller must have permission to do a method invocation.
    *
    * @param future can be used to notify the server that the validation
    *        processing (continuation on this object)
    *        is completed. An Authorizer instance must call
    *        setAuthorized() or setSecurityError() exactly once after the asynchronous
    *        processing is complete. It is acceptable if setAuthorized() or setSecurityError()
    *        is called before the authorize() method returns.
    */
   public void authorize(Activation activation, List<MoRefPrivilege> requiredPrivileges, Future future);
}
