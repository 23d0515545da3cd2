// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.vmomi.core.types.impl;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.types.VmodlVersionMap;

/**
 * Makes one version per marker class. The version id is the marker's simple name. The namespace
 * is the marker's public static String field NAMESPACE if it has one, else the marker's package
 * without a trailing ".version": marker com.example.hello.version.hello1 gives namespace
 * "com.example.hello" (wire namespace "urn:com.example.hello") and version id "hello1".
 */
class VmodlVersionMapImpl implements VmodlVersionMap {
   private final ConcurrentMap<Class<?>, VmodlVersion> _versions =
         new ConcurrentHashMap<Class<?>, VmodlVersion>();

   @Override
   public VmodlVersion getVersion(Class<?> versionMarker) {
      VmodlVersion version = _versions.get(versionMarker);
      if (version == null) {
         _versions.putIfAbsent(versionMarker,
               new VmodlVersionImpl(namespaceOf(versionMarker), versionMarker.getSimpleName()));
         version = _versions.get(versionMarker);
      }
      return version;
   }

   private static String namespaceOf(Class<?> marker) {
      try {
         return (String) marker.getField("NAMESPACE").get(null);
      } catch (ReflectiveOperationException e) {
         String name = marker.getName();
         String pkg = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
         return pkg.endsWith(".version") ? pkg.substring(0, pkg.length() - ".version".length()) : pkg;
      }
   }
}
