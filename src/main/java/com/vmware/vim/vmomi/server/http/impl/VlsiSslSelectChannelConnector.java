/*
 * Extends Jetty's non-blocking SSL connector in two ways. When trustAllClients is set, it builds
 * the SSL context itself through the static helper of VlsiSslSocketConnector, with a trust manager
 * that accepts any client certificate. When protocols are given, it limits each new SSL engine to
 * them. The passwords go to the superclass and are also kept here, because the helper needs them
 * to open the key store.
 */
package com.vmware.vim.vmomi.server.http.impl;

import java.io.IOException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.mortbay.jetty.security.Password;
import org.mortbay.jetty.security.SslSelectChannelConnector;

/**
 * Jetty's non-blocking SSL connector with the options of {@link VlsiSslConnector}: trusting all
 * clients and choosing the enabled protocols.
 */
public class VlsiSslSelectChannelConnector extends SslSelectChannelConnector
      implements VlsiSslConnector {
   private Password _password;
   private Password _keyPassword;
   private boolean _trustAllClients;
   private String[] _enabledProtocols;

   @Override
   public void setPassword(String password) {
      super.setPassword(password);
      // Kept for createSSLContext; without these the trust-all context would load the key store
      // with a null password.
      _password = new Password(password);
   }

   @Override
   public void setKeyPassword(String keyPassword) {
      super.setKeyPassword(keyPassword);
      _keyPassword = new Password(keyPassword);
   }

   @Override
   public void setTrustAllClients(boolean trustAllClients) {
      _trustAllClients = trustAllClients;
   }

   @Override
   public boolean getTrustAllClients() {
      return _trustAllClients;
   }

   @Override
   public void setEnabledProtocols(String[] enabledProtocols) {
      _enabledProtocols = enabledProtocols;
   }

   @Override
   protected SSLContext createSSLContext() throws Exception {
      if (!_trustAllClients) {
         // With trustAllClients off, Jetty builds the context from its own settings as usual.
         return super.createSSLContext();
      }
      // Key store, algorithms, protocol and provider still come from this connector; only the
      // trust managers differ.
      return VlsiSslSocketConnector.createTrustAllClientsContext(this, _password, _keyPassword);
   }

   @Override
   protected SSLEngine createSSLEngine() throws IOException {
      SSLEngine engine = super.createSSLEngine();
      // A null array leaves the engine's default protocols in place.
      if (_enabledProtocols != null) {
         engine.setEnabledProtocols(_enabledProtocols);
      }
      return engine;
   }
}
