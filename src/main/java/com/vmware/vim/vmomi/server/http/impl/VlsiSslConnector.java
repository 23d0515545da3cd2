/*
 * Package-private contract for a connector's SSL settings: keystore and truststore locations,
 * types and passwords, client-auth mode and the trust-all flag, plus read-only provider, protocol
 * and algorithm choices. Excluded cipher suites and enabled protocols take arrays, unlike the
 * comma-joined strings TcServer writes to Tomcat connectors.
 */
package com.vmware.vim.vmomi.server.http.impl;

/**
 * Options for a SSL-enabled Connector.
 */
interface VlsiSslConnector {
   void setPassword(String password);

   void setKeyPassword(String keyPassword);

   void setTrustPassword(String trustPassword);

   String getKeystoreType();

   void setKeystoreType(String keystoreType);

   String getTruststoreType();

   void setTruststoreType(String truststoreType);

   String getKeystore();

   void setKeystore(String keystore);

   String getTruststore();

   void setTruststore(String truststore);

   void setNeedClientAuth(boolean needClientAuth);

   void setWantClientAuth(boolean wantClientAuth);

   void setTrustAllClients(boolean trustAllClients);

   boolean getTrustAllClients();

   String getProvider();

   String getProtocol();

   String getSecureRandomAlgorithm();

   String getSslKeyManagerFactoryAlgorithm();

   String getSslTrustManagerFactoryAlgorithm();

   void setExcludeCipherSuites(String[] excludeCipherSuites);

   void setEnabledProtocols(String[] enabledProtocols);
}
