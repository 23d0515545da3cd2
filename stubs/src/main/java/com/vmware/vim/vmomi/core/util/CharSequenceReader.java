// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.util;

import java.io.Reader;

/**
 * {@link Reader} over a CharSequence, without copying it.
 */
public class CharSequenceReader extends Reader {

   private final CharSequence _text;
   private int                _position;

   public CharSequenceReader(CharSequence text) {
      _text = text;
   }

   @Override
   public int read(char[] buffer, int offset, int length) {
      if (_position >= _text.length()) {
         return -1;
      }
      int count = Math.min(length, _text.length() - _position);
      for (int i = 0; i < count; i++) {
         buffer[offset + i] = _text.charAt(_position++);
      }
      return count;
   }

   @Override
   public void close() {
   }
}
