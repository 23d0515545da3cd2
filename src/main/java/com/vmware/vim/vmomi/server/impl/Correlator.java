package com.vmware.vim.vmomi.server.impl;

import java.util.LinkedHashMap;

/**
 * Stores objects associated with a correlator value, in insertion order.
 */
public class Correlator<T>
{

   private LinkedHashMap<String, T> _map = new LinkedHashMap<String, T>();

   public synchronized void put(String correlator, T o)
   {
      _map.put(correlator, o);
   }

   public synchronized T remove(String correlator)
   {
      return _map.remove(correlator);
   }
}
