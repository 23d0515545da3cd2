package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.impl.ThumbprintTrustManager;

import javax.net.ssl.TrustManager;

import org.apache.tomcat.util.net.AbstractEndpoint;
import org.apache.tomcat.util.net.jsse.JSSESocketFactory;

/**
 * An implementation of the {@link JSSESocketFactory} that uses a {@link
 * ThumbprintTrustManager}. {@link ThumbprintTrustManager} is an extended
 * {@link javax.net.ssl.X509TrustManager} with a method that returns the certificates
 * that the runtime Tomcat accepted for the 2-way SSL connection.
 *
 * These certificates can then be associated with the instantiated HTTP/HTTPS request.
 */
public class VlsiJsseSocketFactory extends JSSESocketFactory {
   public static final String TRUST_MANAGER = "TrustManager";

   private ThumbprintTrustManager[] _trustManagers;

   public VlsiJsseSocketFactory(AbstractEndpoint ep) {
      super(ep);
      try {
         _trustManagers = new ThumbprintTrustManager[] {
               new ThumbprintTrustManager(super.getTrustManagers())
         };
         // To make ThumbprintTrustManager reachable from the protocol handlers.
         ep.setAttribute(TRUST_MANAGER, _trustManagers[0]);
      } catch (Exception exc) {
         throw new IllegalStateException("Unable to create ThumbprintTrustManager", exc);
      }
   }

   @Override
   public TrustManager[] getTrustManagers() throws Exception {
      return _trustManagers;
   }
}
