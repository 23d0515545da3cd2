/*
 * Configures and runs an HTTP server: endpoints, services, filters and an optional configurator
 * hook are supplied through setters, and start, stop and join control it, each of which may throw.
 */
package com.vmware.vim.vmomi.server.http;

import java.util.Map;

import javax.servlet.http.HttpServlet;

public interface Server {
   void setEndpoints(Endpoint[] endpoints);
   void setServices(Service[] services);
   void setFilters(Filter[] filters);
   void setServerConfigurator(ServerConfigurator serverConfigurator);

   /**
    * @deprecated Use {@link #setServices(Service[])} instead.
    */
   @Deprecated
   void setServiceMap(Map<String, HttpServlet> serviceMap);

   void start() throws Exception;
   void stop() throws Exception;
   void join() throws Exception;
}
