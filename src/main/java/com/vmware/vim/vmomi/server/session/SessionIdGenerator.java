package com.vmware.vim.vmomi.server.session;

/**
 * Generator of server-side session IDs for new sessions
 * The client may or may not pass us an ID that it may use as a starting point to
 * generate a server session.
 */
public interface SessionIdGenerator {

   public String generateId(String clientSessionId);

}
