// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

import com.vmware.vim.vmomi.core.soap.Marshaller;
import com.vmware.vim.vmomi.core.soap.Unmarshaller;
import com.vmware.vim.vmomi.core.soap.impl.MarshallerImpl;
import com.vmware.vim.vmomi.core.soap.impl.UnmarshallerImpl;
import com.vmware.vim.vmomi.core.types.impl.VmodlContextImpl;

/**
 * The types and versions known to the process, and the (un)marshallers that use them.
 */
public abstract class VmodlContext {

   /**
    * The one process-wide context.
    */
   public static VmodlContext getContext() {
      return VmodlContextImpl.getCoreContext();
   }

   public abstract VmodlTypeMap getVmodlTypeMap();

   public abstract VmodlVersionMap getVmodlVersionMap();

   public Marshaller createMarshaller(VmodlVersion version) {
      return new MarshallerImpl(this, version, false);
   }

   /**
    * A marshaller for the query service (N2R) flavour.
    */
   public Marshaller createQSMarshaller(VmodlVersion version) {
      return new MarshallerImpl(this, version, true);
   }

   public Unmarshaller createRequestUnmarshaller(VmodlVersion version) {
      return new UnmarshallerImpl(this, version);
   }
}
