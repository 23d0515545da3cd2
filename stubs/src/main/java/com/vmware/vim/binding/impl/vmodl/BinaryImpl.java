// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.binding.impl.vmodl;

import java.util.Base64;

import com.vmware.vim.binding.vmodl.Binary;

/**
 * Bytes; toString gives them in base64.
 */
public class BinaryImpl implements Binary {
   private final byte[] _data;

   public BinaryImpl(byte[] data) {
      _data = data;
   }

   public byte[] getData() {
      return _data;
   }

   @Override
   public String toString() {
      return Base64.getEncoder().encodeToString(_data);
   }
}
