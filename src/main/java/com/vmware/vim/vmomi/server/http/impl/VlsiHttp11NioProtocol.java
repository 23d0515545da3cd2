/*
 * Lets code that holds this NIO protocol handler fetch the ThumbprintTrustManager stored on its
 * endpoint.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.impl.ThumbprintTrustManager;

import org.apache.coyote.http11.Http11NioProtocol;

/**
 * Must be public
 */
@SuppressWarnings("deprecation") // Http11NioProtocol
public class VlsiHttp11NioProtocol extends Http11NioProtocol {
   public ThumbprintTrustManager getThumbprintTrustManager() {
      // The attribute is set only when a VlsiJsseSocketFactory is built for this endpoint.
      return (ThumbprintTrustManager)endpoint.getAttribute(
                                                 VlsiJsseSocketFactory.TRUST_MANAGER);
   }
}
