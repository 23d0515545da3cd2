/*
 * Presents the headers of an incoming servlet request as a read-only OpenTracing TextMap, so a
 * tracer can extract span context from them; iteration walks the header names lazily and looks up
 * each value on demand, while writes are rejected.
 */
package com.vmware.vim.vmomi.server.http.impl;

import io.opentracing.propagation.TextMap;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

class TracingRequestAdapter implements TextMap {
   private final HttpServletRequest request;

   TracingRequestAdapter(HttpServletRequest request) {
      this.request = request;
   }

   @Override
   public Iterator<Map.Entry<String, String>> iterator() {
      return new Iterator<Map.Entry<String,String>>() {
         // Header names are fetched once per iterator, so each call to iterator() starts a fresh
         // pass over the request.
         private Enumeration<String> keys = request.getHeaderNames();

         @Override
         public Map.Entry<String, String> next() {
            final String key = keys.nextElement();
            return new Map.Entry<String, String>() {
               @Override
               public String setValue(String value) {
                  throw new UnsupportedOperationException("setValue");
               }

               @Override
               public String getValue() {
                  // Looked up at call time through getHeader, which returns only the first value
                  // when a header repeats.
                  return request.getHeader(key);
               }

               @Override
               public String getKey() {
                  return key;
               }
            };
         }

         @Override
         public boolean hasNext() {
            return keys.hasMoreElements();
         }

         @Override
         public void remove() {
            throw new UnsupportedOperationException("remove");
         }
      };
   }

   @Override
   public void put(String key, String value) {
      // Only extraction is supported, so injecting tracing headers through this map always throws.
      throw new UnsupportedOperationException("put");
   }
}
