/*
 * Forwards the text of a Fetch request's prop element to the owning method context, which resolves
 * it as a property name.
 */
package com.vmware.vim.vmomi.server.impl.unmarshaller;

import com.vmware.vim.vmomi.core.exception.UnmarshallException;

class PropertyStackContext extends StackContext {
   private MethodStackContext _method;

   public PropertyStackContext(MethodStackContext method) {
      _method = method;
   }

   @Override
   public void setValue(String value) throws UnmarshallException {
      _method.setPropertyName(value);
   }
}
