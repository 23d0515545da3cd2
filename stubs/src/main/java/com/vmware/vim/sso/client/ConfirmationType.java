// Stand-in for the outside library (not served by any registry), written from this project's callers.
package com.vmware.vim.sso.client;

/**
 * How the presenter of a SAML token proves that it is the token's subject.
 */
public enum ConfirmationType {
   /** The presenter signs the request with the key of the token's certificate. */
   HOLDER_OF_KEY,
   /** Whoever holds the token is its subject. */
   BEARER
}
