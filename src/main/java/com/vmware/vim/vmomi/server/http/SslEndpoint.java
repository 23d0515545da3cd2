package com.vmware.vim.vmomi.server.http;

public interface SslEndpoint extends Endpoint {
   String getKeyStoreType();
   String getKeyStorePath();
   String getKeyStorePassword();
   String getKeyAlias();
   String getKeyPassword();
   String getTrustStorePath();
   String getTrustStorePassword();

   void setNeedClientAuth(boolean needClientAuth);
   void setWantClientAuth(boolean wantClientAuth);
   boolean getNeedClientAuth();
   boolean getWantClientAuth();

   /**
    * Do not perform any validations on the client certificates.
    * @param trustAllClients true or false.
    */
   void setTrustAllClients(boolean trustAllClients);
   /**
    * Check whether all client certificates are allowed, without exception.
    * @return true/false
    */
   boolean getTrustAllClients();

   void setEnabledProtocols(String enabledProtocols);
   String getEnabledProtocols();
}
