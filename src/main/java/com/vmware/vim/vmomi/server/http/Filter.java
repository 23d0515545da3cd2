/*
 * Describes a servlet filter registration: the javax.servlet.Filter itself, the path it maps to,
 * its init parameters and the dispatch types it applies to.
 */
package com.vmware.vim.vmomi.server.http;

import java.util.Map;

public interface Filter {
   enum Dispatcher {
      REQUEST, FORWARD, INCLUDE
   }
   Dispatcher[] getDispatchers();
   void setDispatchers(Dispatcher[] dispatchers);

   String getPath();
   void setPath(String path);

   javax.servlet.Filter getFilter();
   void setFilter(javax.servlet.Filter filter);

   Map<String, String> getInitParameters();
   void setInitParameters(Map<String, String> initParameters);
}
