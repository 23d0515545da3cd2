/*
 * Adds keystore, trust store, client authentication and protocol settings to the inherited HTTP
 * ones. Every value is stored as given and defaults to null or false; the only derived value is
 * the key password, which falls back to the keystore password.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.http.SslEndpoint;

/**
 * An HTTPS endpoint. The key password defaults to the keystore password; without a trust store
 * the servers use the keystore.
 */
public class HttpsEndpoint extends HttpEndpoint implements SslEndpoint {
   private String _keyStoreType;
   private String _keyStorePath;
   private String _keyStorePassword;
   private String _keyAlias;
   private String _keyPassword;
   private String _trustStorePath;
   private String _trustStorePassword;
   /**
    * The three client-auth flags default to false and are stored independently; nothing here
    * checks how they combine.
    */
   private boolean _needClientAuth;
   private boolean _wantClientAuth;
   private boolean _trustAllClients;
   /** Comma separated, e.g. "TLSv1.2,TLSv1.3"; null keeps the JDK's choice. */
   private String _enabledProtocols;

   public HttpsEndpoint(int port) {
      super(port);
   }

   @Override
   public Protocol getProtocol() {
      // Switches both the protocol and the inherited toString output to HTTPS.
      return Protocol.HTTPS;
   }

   @Override
   public String getKeyStoreType() {
      return _keyStoreType;
   }

   public void setKeyStoreType(String keyStoreType) {
      _keyStoreType = keyStoreType;
   }

   @Override
   public String getKeyStorePath() {
      return _keyStorePath;
   }

   public void setKeyStorePath(String keyStorePath) {
      _keyStorePath = keyStorePath;
   }

   @Override
   public String getKeyStorePassword() {
      return _keyStorePassword;
   }

   public void setKeyStorePassword(String keyStorePassword) {
      _keyStorePassword = keyStorePassword;
   }

   @Override
   public String getKeyAlias() {
      return _keyAlias;
   }

   public void setKeyAlias(String keyAlias) {
      _keyAlias = keyAlias;
   }

   @Override
   public String getKeyPassword() {
      // With a keystore password P and no key password this returns P; setting the key password
      // back to null restores the fallback.
      return _keyPassword != null ? _keyPassword : _keyStorePassword;
   }

   public void setKeyPassword(String keyPassword) {
      _keyPassword = keyPassword;
   }

   @Override
   public String getTrustStorePath() {
      return _trustStorePath;
   }

   public void setTrustStorePath(String trustStorePath) {
      _trustStorePath = trustStorePath;
   }

   @Override
   public String getTrustStorePassword() {
      // Unlike the key password, this has no fallback and returns null when unset.
      return _trustStorePassword;
   }

   public void setTrustStorePassword(String trustStorePassword) {
      _trustStorePassword = trustStorePassword;
   }

   @Override
   public void setNeedClientAuth(boolean needClientAuth) {
      _needClientAuth = needClientAuth;
   }

   @Override
   public void setWantClientAuth(boolean wantClientAuth) {
      _wantClientAuth = wantClientAuth;
   }

   @Override
   public boolean getNeedClientAuth() {
      return _needClientAuth;
   }

   @Override
   public boolean getWantClientAuth() {
      return _wantClientAuth;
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
   public void setEnabledProtocols(String enabledProtocols) {
      _enabledProtocols = enabledProtocols;
   }

   @Override
   public String getEnabledProtocols() {
      // Returned as the stored comma-separated string; nothing here splits or checks it.
      return _enabledProtocols;
   }
}
