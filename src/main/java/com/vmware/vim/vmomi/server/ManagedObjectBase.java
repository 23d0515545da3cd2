package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.types.VmodlContext;

/** <code>ManagedObjectBase</code> can be used as a base class for
 * implementation of VMODL server object.
 * {@link #_getRef()} method is implemented by the base class.
 *
 * Concrete subclasses can use the following constructor to
 * initialize the moRef of the managed object:
 *
 *    public HelloService(String moId, AdapterServer server) {
 *       super(moId, server);
 *    }
 */
public abstract class ManagedObjectBase implements ManagedObject
{
   protected final ManagedObjectReference _ref;

   /** Constructor; also registers the object with the server */
   public ManagedObjectBase(String moId, AdapterServer server) {
      this(moId, server.getServerGuid(), server.getVmodlContext());
      server.registerManagedObject(this);
   }

   /** Constructor internal use for subclasses in the server library only
    */
   public ManagedObjectBase(String moId, String genId) {
      this(moId, genId, VmodlContext.getContext());
   }

   public ManagedObjectBase(String moId, String genId, VmodlContext vmodlContext) {
      _ref = new ManagedObjectReference(
            vmodlContext.getVmodlTypeMap().getDynamicVmodlType(this).getWsdlName()
                  , moId, genId);
   }

   @Override
   public ManagedObjectReference _getRef() {
      return _ref;
   }
}
