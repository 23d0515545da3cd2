package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.http.StaticContentService;

import java.io.IOException;

import org.springframework.core.io.Resource;

/**
 * Static files under a directory; the server turns it into its own default servlet.
 */
public class StaticContentServiceImpl extends ServiceImpl implements StaticContentService {
   private Resource _contentBase;
   private String _contentBasePath;
   private boolean _dirListing;

   /**
    * @throws IOException when the resource is not in the file system
    */
   @Override
   public void setContentBase(Resource contentBase) throws IOException {
      _contentBasePath = contentBase.getFile().getAbsolutePath();
      _contentBase = contentBase;
   }

   @Override
   public Resource getContentBase() {
      return _contentBase;
   }

   @Override
   public String getContentBasePath() {
      return _contentBasePath;
   }

   @Override
   public void setDirListing(boolean dirListing) {
      _dirListing = dirListing;
   }

   @Override
   public boolean getDirListing() {
      return _dirListing;
   }
}
