package com.vmware.vim.vmomi.server.jms;

/**
 * Constants defining JMS and HTTP keys and values used by the JMS client and
 * server.
 */
public interface Constants {
   public interface MessageKey {
      String CORRELATOR = "VMWARE_correlator";             //$NON-NLS-1$

      // SOAP over JMS keys
      String REQUEST_URI = "SOAPJMS_requestURI";           //$NON-NLS-1$
      String SOAP_ACTION = "SOAPJMS_soapAction";           //$NON-NLS-1$
      String CONTENT_TYPE = "SOAPJMS_contentType";         //$NON-NLS-1$
      String IS_FAULT = "SOAPJMS_isFault";                 //$NON-NLS-1$
      String BODY = "body";                                //$NON-NLS-1$

      // Session cookie keys
      String SESSION_COOKIE = "VMWARE_sessionCookie";      //$NON-NLS-1$
      String SESSION_COOKIE_PATH = "VMWARE_sessionCookiePath";    //$NON-NLS-1$
   }
}
