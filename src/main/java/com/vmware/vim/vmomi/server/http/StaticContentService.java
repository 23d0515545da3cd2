/*
 * A Service serving content from a Spring Resource base, with directory listing switched on or
 * off.
 */
package com.vmware.vim.vmomi.server.http;

import java.io.IOException;

import org.springframework.core.io.Resource;

public interface StaticContentService extends Service {
   void setContentBase(Resource contentBase) throws IOException;

   Resource getContentBase();

   String getContentBasePath();

   void setDirListing(boolean dirListing);

   boolean getDirListing();
}
