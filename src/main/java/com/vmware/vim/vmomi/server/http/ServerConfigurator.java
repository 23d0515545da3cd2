package com.vmware.vim.vmomi.server.http;

/**
 * An optional hook that can be used to customize the server
 * programmatically.
 */
public interface ServerConfigurator {
   void configure(Server server);
}
