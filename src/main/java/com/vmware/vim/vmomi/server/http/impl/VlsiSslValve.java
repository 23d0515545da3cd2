package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.common.impl.ThumbprintTrustManager;
import com.vmware.vim.vmomi.server.util.SslUtil;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.apache.coyote.ProtocolHandler;

/**
 * Tomcat valve implementation to add 2-way SSL certs to the requests. It expects that
 * one of the vlsi* protocols are used for the connector, each with a trust manager.
 * Checks that the connector is using one of these and invokes SslUtil.addCertTrustedAttribute().
 */
public class VlsiSslValve extends ValveBase {
   public VlsiSslValve() {
      // Supports asynchronous requests.
      super(true);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void invoke(Request request, Response response)
         throws IOException, ServletException {
      SslUtil.addCertTrustedAttribute(request,
         getThumbprintTrustManager(request.getConnector()));
      getNext().invoke(request, response);
   }

   private
   ThumbprintTrustManager getThumbprintTrustManager(Connector connector) {
      ProtocolHandler handler = connector.getProtocolHandler();
      // Blocking or NIO protocol handler.
      if (handler instanceof VlsiHttp11Protocol) {
         return ((VlsiHttp11Protocol)handler).getThumbprintTrustManager();
      } else if (handler instanceof VlsiHttp11NioProtocol) {
         return ((VlsiHttp11NioProtocol)handler).getThumbprintTrustManager();
      } else {
         return null;
      }
   }
}
