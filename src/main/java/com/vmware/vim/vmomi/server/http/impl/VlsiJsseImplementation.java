/*
 * Plugs VlsiJsseSocketFactory into Tomcat's JSSE setup so that the server socket factory and the
 * SSL utility both come from it, which puts the thumbprint trust manager in use and on the
 * endpoint.
 */
package com.vmware.vim.vmomi.server.http.impl;

import org.apache.tomcat.util.net.AbstractEndpoint;
import org.apache.tomcat.util.net.SSLUtil;
import org.apache.tomcat.util.net.ServerSocketFactory;
import org.apache.tomcat.util.net.jsse.JSSEImplementation;

/**
 * A custom {@link JSSEImplementation} that returns a custom {@link VlsiJsseSocketFactory}
 */
public class VlsiJsseImplementation extends JSSEImplementation {

   /**
    * {@inheritDoc}
    */
   @Override
   public ServerSocketFactory getServerSocketFactory(AbstractEndpoint endpoint) {
      return new VlsiJsseSocketFactory(endpoint);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public SSLUtil getSSLUtil(AbstractEndpoint ep) {
      // This builds a second factory, whose constructor sets the TRUST_MANAGER endpoint attribute
      // again, to its own trust manager.
      return new VlsiJsseSocketFactory(ep);
   }
}
