// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * File helpers.
 */
public final class FileUtil {

   private FileUtil() {
   }

   /**
    * @return the canonical absolute path of a readable file
    * @throws IOException if the file does not exist or cannot be read
    */
   public static String getAbsoluteFilename(String path) throws IOException {
      File file = new File(path);
      if (!file.isFile() || !file.canRead()) {
         throw new FileNotFoundException("Cannot read file " + file.getAbsolutePath());
      }
      return file.getCanonicalPath();
   }
}
