/*
 * Gives each new session a fresh random UUID string and ignores any client-supplied ID.
 */
package com.vmware.vim.vmomi.server.session.impl;

import com.vmware.vim.vmomi.server.session.SessionIdGenerator;

import java.util.UUID;

public class DefaultSessionIdGenerator implements SessionIdGenerator {

   @Override
   public String generateId(String clientSessionId) {
      return UUID.randomUUID().toString();
   }
}
