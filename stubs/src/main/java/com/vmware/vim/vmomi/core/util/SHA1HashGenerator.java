// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Short SHA-1 digests for logging secrets such as session ids without revealing them.
 */
public final class SHA1HashGenerator {

   private static final int TRUNCATED_BYTES = 8;

   private SHA1HashGenerator() {
   }

   /**
    * @return the first bytes of the SHA-1 digest of the UTF-8 text as lower-case hex; null for
    *         null
    */
   public static String generateTruncated(String text) {
      if (text == null) {
         return null;
      }
      return DigestUtils.sha1Hex(text).substring(0, TRUNCATED_BYTES * 2);
   }
}
