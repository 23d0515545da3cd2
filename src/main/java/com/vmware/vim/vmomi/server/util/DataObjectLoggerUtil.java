/*
 * Appends a readable rendering of one VMODL field value to a caller-owned StringBuilder for
 * logging. formatField chooses the text from the field's type kind: simple kinds get a type-name
 * prefix, arrays are listed one element per line through formatArrayElement, and secret fields
 * show only Constants.SECRET_FIELD_VALUE.
 */
package com.vmware.vim.vmomi.server.util;

import com.vmware.vim.vmomi.core.types.VmodlArrayType;
import com.vmware.vim.vmomi.core.types.VmodlField;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.util.StringUtil;
import com.vmware.vim.vmomi.server.Constants;

public class DataObjectLoggerUtil {
   
   private DataObjectLoggerUtil() {
   }
   
   public static void formatField(StringBuilder buffer, VmodlField field, Object object) {
      VmodlType type = field.getType();
      
      // A field without a type is written as "(void)", and its value is ignored.
      if (type == null) {
         buffer.append("(void)");
         return;
      }
      
      // Only kinds other than data object, any and array get a "(<type name>) " prefix. Secret
      // fields still get this prefix, so the type name shows even when the value is hidden.
      if (type.getKind() != VmodlType.Kind.DATA_OBJECT &&
            type.getKind() != VmodlType.Kind.ANY &&
            type.getKind() != VmodlType.Kind.ARRAY) {
         buffer.append("(").append(type.getTypeName()).append(") ");
      }
      if (! field.isSecret()) {
         // A null array falls through to the else branch, where StringBuilder.append writes
         // "null".
         if (object != null && type.getKind() == VmodlType.Kind.ARRAY) {
            VmodlArrayType arrayType = (VmodlArrayType) type;
            buffer.append("(").append(arrayType.getComponentType()).append(") [\n");
            // Primitive arrays cannot be cast to Object[], so each primitive type has its own
            // loop, and so does String. These elements are boxed and passed with false, which
            // writes the component type before each element.
            if (object instanceof byte[]) {
               for (byte o: (byte[]) object) {
                  formatArrayElement(buffer, arrayType, o, false);
               }
            } else if (object instanceof short[]) {
               for (short o: (short[]) object) {
                  formatArrayElement(buffer, arrayType, o, false);
               }
            } else if (object instanceof int[]) {
               for (int o: (int[]) object) {
                  formatArrayElement(buffer, arrayType, o, false);
               }
            } else if (object instanceof long[]) {
               for (long o: (long[]) object) {
                  formatArrayElement(buffer, arrayType, o, false);
               }
            } else if (object instanceof float[]) {
               for (float o: (float[]) object) {
                  formatArrayElement(buffer, arrayType, o, false);
               }
            } else if (object instanceof double[]) {
               for (double o: (double[]) object) {
                  formatArrayElement(buffer, arrayType, o, false);
               }
            } else if (object instanceof boolean[]) {
               for (boolean o: (boolean[]) object) {
                  formatArrayElement(buffer, arrayType, o, false);
               }
            } else if (object instanceof String[]) {
               for (String o: (String[]) object) {
                  formatArrayElement(buffer, arrayType, o, false);
               }
            } else {
               // Any other array is treated as Object[]. Passing true leaves out the per-element
               // component-type prefix.
               for (Object o: (Object[]) object) {
                  formatArrayElement(buffer, arrayType, o, true);
               }
            }
            buffer.append("]");
         } else {
            buffer.append(object);
         }
      } else {
         buffer.append(Constants.SECRET_FIELD_VALUE);
      }
   }
   
   /**
    * Writes one element line: three spaces, then "(<component type>)" only when appendType is
    * false, then String.valueOf of the element (null becomes "null") passed through
    * StringUtil.indent, then a newline.
    */
   private static void formatArrayElement(StringBuilder buffer, VmodlArrayType arrayType, Object object,
         boolean appendType) {
      buffer.append("   ");
      if (! appendType) {
         buffer.append('(').append(arrayType.getComponentType()).append(')');
      }
      buffer.append(StringUtil.indent(String.valueOf(object), false)).append('\n');
   }

}
