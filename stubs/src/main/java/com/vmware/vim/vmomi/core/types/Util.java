// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types;

/**
 * Helpers over the type map.
 */
public final class Util {

   private Util() {
   }

   /**
    * The type of a value, as {@link VmodlTypeMap#getDynamicVmodlType(Object)} gives it.
    */
   public static VmodlType getVmodlObjectType(Object value, VmodlContext ctx) {
      return ctx.getVmodlTypeMap().getDynamicVmodlType(value);
   }
}
