package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.server.session.Session;

public interface LocalClient
{
   /**
    * Creates a client stub on the specified managed object reference
    * @param classType One of the generated stubs for the managed object type
    * @param moRef Reference to the managed object (value is taken from
    * {@link com.vmware.vim.binding.vmodl.ManagedObject#_getRef()}).
    * @param version The VMODL Version associated with the method invocation
    * @param session Session representing the current session, or
    *    null if none is available
    * @return Instance of the stub invokes targeted to the specified
    * server managed object
    */
   public <T> T createStub(Class<T> classType, ManagedObjectReference moRef, VmodlVersion version, Session session);

   /** Invoke a method with the given parameters. 
    * The passed in method parameters are not copied.  It is expected
    * that the (same) instance is used by the underlying ManagedObject.
    * If instead, a full copy is desired, it must be handled
    * by the caller.
    */
   public void invoke(
         ManagedObject target,
         ManagedMethod method,
         Object[] args,
         VmodlVersion version,
         Session session,
         Future future);
}
