/*
 * Does the same lookup as the NIO variant, for the blocking HTTP/1.1 protocol handler;
 * VlsiSslValve checks for both classes.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.impl.ThumbprintTrustManager;

import org.apache.coyote.http11.Http11Protocol;

/**
 * Must be public
 */
@SuppressWarnings("deprecation") // Http11Protocol
public class VlsiHttp11Protocol extends Http11Protocol {
   public ThumbprintTrustManager getThumbprintTrustManager() {
      // The cast relies on the factory storing a ThumbprintTrustManager under this key.
      return (ThumbprintTrustManager)endpoint.getAttribute(
                                                 VlsiJsseSocketFactory.TRUST_MANAGER);
   }
}
