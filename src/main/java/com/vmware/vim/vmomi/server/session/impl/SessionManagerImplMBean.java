/*
 * Read-only management view of the manager's limits and session counts.
 */
package com.vmware.vim.vmomi.server.session.impl;

public interface SessionManagerImplMBean {

   long getSessionLifetime();
   int getMaxSessions();
   int getAuthenticatedSessions();
   int getUnauthenticatedSessions();

}
