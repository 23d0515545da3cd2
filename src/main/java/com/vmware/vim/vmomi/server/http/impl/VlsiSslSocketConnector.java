/*
 * The blocking counterpart of VlsiSslSelectChannelConnector with the same two options.
 * createFactory picks Jetty's usual server socket factory or one built from a context that trusts
 * every client. newServerSocket applies the chosen protocols to the listening socket. The static
 * createTrustAllClientsContext is shared by both connectors; it reads every SSL setting from the
 * connector it is given, so it works the same for either one.
 */
package com.vmware.vim.vmomi.server.http.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;

import org.mortbay.jetty.security.Password;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.resource.Resource;

/**
 * Jetty's blocking SSL connector with the options of {@link VlsiSslConnector}: trusting all
 * clients and choosing the enabled protocols.
 */
public class VlsiSslSocketConnector extends SslSocketConnector implements VlsiSslConnector {
   private Password _password;
   private Password _keyPassword;
   private boolean _trustAllClients;
   private String[] _enabledProtocols;

   @Override
   public void setPassword(String password) {
      super.setPassword(password);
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
   protected SSLServerSocketFactory createFactory() throws Exception {
      if (!_trustAllClients) {
         return super.createFactory();
      }
      // The password fields stay null until their setters run; toChars then passes null on to the
      // key store and key manager.
      return createTrustAllClientsContext(this, _password, _keyPassword).getServerSocketFactory();
   }

   @Override
   protected ServerSocket newServerSocket(String host, int port, int backlog) throws IOException {
      SSLServerSocket socket = (SSLServerSocket) super.newServerSocket(host, port, backlog);
      // A null array keeps the socket's default protocols.
      if (_enabledProtocols != null) {
         socket.setEnabledProtocols(_enabledProtocols);
      }
      return socket;
   }

   /**
    * Builds the SSL context of a connector that trusts all clients: the connector's key store
    * and algorithms with an {@link AcceptAllClientsTrustManager}.
    */
   static SSLContext createTrustAllClientsContext(VlsiSslConnector connector, Password password,
                                                  Password keyPassword) throws Exception {
      // Store type, location, algorithms, protocol and provider are all read through the
      // VlsiSslConnector interface.
      KeyStore keyStore = KeyStore.getInstance(connector.getKeystoreType());
      // With no key store location the stream is null, and KeyStore.load then creates an empty
      // store instead of reading one.
      InputStream in = connector.getKeystore() == null
            ? null : Resource.newResource(connector.getKeystore()).getInputStream();
      // The finally block closes the stream even when load throws, for example on a wrong
      // password.
      try {
         keyStore.load(in, toChars(password));
      } finally {
         if (in != null) {
            in.close();
         }
      }
      KeyManagerFactory keyManagerFactory =
            KeyManagerFactory.getInstance(connector.getSslKeyManagerFactoryAlgorithm());
      // With no separate key password, the keys are unlocked with the store password.
      keyManagerFactory.init(keyStore, toChars(keyPassword != null ? keyPassword : password));
      // A null provider lets the JDK choose the first provider that supports the protocol.
      SSLContext context = connector.getProvider() == null
            ? SSLContext.getInstance(connector.getProtocol())
            : SSLContext.getInstance(connector.getProtocol(), connector.getProvider());
      // A null SecureRandom makes SSLContext.init use its default source of randomness.
      context.init(keyManagerFactory.getKeyManagers(),
                   new TrustManager[] { new AcceptAllClientsTrustManager() },
                   connector.getSecureRandomAlgorithm() == null
                         ? null : SecureRandom.getInstance(connector.getSecureRandomAlgorithm()));
      return context;
   }

   private static char[] toChars(Password password) {
      // Both a null Password and a Password whose text is null give a null array.
      return password == null || password.toString() == null
            ? null : password.toString().toCharArray();
   }
}
