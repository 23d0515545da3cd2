// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import com.vmware.vim.vmomi.core.types.VmodlEnumType;

/**
 * The type of a Java enum; its wire values are the constants' names.
 */
class EnumTypeImpl extends TypeImpl implements VmodlEnumType {

   EnumTypeImpl(Class<?> enumClass) {
      super(Kind.ENUM, enumClass.getSimpleName(), enumClass);
   }
}
