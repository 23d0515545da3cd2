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
      return String.join(separator, parts);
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
