package com.vmware.vim.vmomi.server.session;

/**
 * Marker interface for data structures that are held as part of
 * a session object, in order to be used by other objects that need
 * the session authentication data
 */
public interface SessionAuthData extends SessionObject {

   public String getUser();

}
