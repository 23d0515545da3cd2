// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.util;

/**
 * String helpers.
 */
public final class StringUtil {

   private static final String INDENT = "   ";

   private StringUtil() {
   }

   /**
    * @return the parts joined with the separator
    */
   public static String join(String[] parts, String separator) {
      StringBuilder joined = new StringBuilder();
      for (int i = 0; i < parts.length; i++) {
         if (i > 0) {
            joined.append(separator);
         }
         joined.append(parts[i]);
      }
      return joined.toString();
   }

   /**
    * @return the text with three spaces after each line break, and before the first line if
    *         asked
    */
   public static String indent(String text, boolean indentFirstLine) {
      String indented = text.replace("\n", "\n" + INDENT);
      return indentFirstLine ? INDENT + indented : indented;
   }
}
