// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.util;

/**
 * Escapes text for XML and HTML output.
 */
public final class EscapeCharactersUtil {

   private EscapeCharactersUtil() {
   }

   /**
    * @return the text with {@code & < > " '} replaced by entity references; null for null
    */
   public static String escapeXml(String text) {
      if (text == null) {
         return null;
      }
      StringBuilder escaped = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
         case '&': escaped.append("&amp;"); break;
         case '<': escaped.append("&lt;"); break;
         case '>': escaped.append("&gt;"); break;
         case '"': escaped.append("&quot;"); break;
         case '\'': escaped.append("&#39;"); break;
         default: escaped.append(c);
         }
      }
      return escaped.toString();
   }
}
