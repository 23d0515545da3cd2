package com.vmware.vim.vmomi.server.session;

/**
 * Marker interface for objects that will be used as server application
 * specific objects associated with each session. The method sessionClosed
 * will be called by the SessionManager when the session is being invalidated
 */
public interface SessionObject {

   void sessionClosed();

}
