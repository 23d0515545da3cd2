// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
      byte[] digest;
      try {
         digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException("SHA-1 is not available", e);
      }
      StringBuilder hex = new StringBuilder(TRUNCATED_BYTES * 2);
      for (int i = 0; i < TRUNCATED_BYTES; i++) {
         hex.append(String.format("%02x", digest[i] & 0xff));
      }
      return hex.toString();
   }
}
