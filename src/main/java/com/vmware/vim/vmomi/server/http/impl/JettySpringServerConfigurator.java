/*
 * Attaches a Spring web application context to the Jetty server's root servlet context. It is
 * called by JettyServer during start(), after the context exists. The new context takes the
 * injected application context as its parent, loads its beans from the configured location, and is
 * then published under Spring's root web context attribute. Servlets and filters in that context
 * can then look it up through Spring's usual helpers. configure() casts its argument to
 * JettyServer, so it works only with that server type.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.http.Server;
import com.vmware.vim.vmomi.server.http.ServerConfigurator;

import org.mortbay.jetty.handler.ContextHandler;
import org.mortbay.jetty.servlet.Context;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class JettySpringServerConfigurator implements ServerConfigurator, ApplicationContextAware {

   private ApplicationContext _applicationContext;
   /**
    * Optional; when it is unset or empty, an empty string is passed as the config location
    * instead.
    */
   private String _configLocation;

   public void setApplicationContext(ApplicationContext applicationContext)
         throws BeansException {
      _applicationContext = applicationContext;
   }

   public void setConfigLocation(String configLocation) {
      _configLocation = configLocation;
   }

   @Override
   public void configure(Server server) {
      // getContext() is null before start() builds the context, so this must only run from within
      // start().
      Context context = ((JettyServer)server).getContext();
      ContextHandler.SContext servletContext = context.getServletContext();
      //Here, we create a dedicated web application context configured from spring
      //configuration, with the current application context as its parent.
      XmlWebApplicationContext wctx = new XmlWebApplicationContext();
      wctx.setParent(_applicationContext);
      if (StringUtils.hasLength(_configLocation)) {
         wctx.setConfigLocation(_configLocation);
      } else {
         wctx.setConfigLocation("");
      }
      // The servlet context is set before refresh so that the web context can resolve its
      // resources while loading.
      wctx.setServletContext(servletContext);
      // Refreshing before publishing means the attribute never holds a context whose beans are not
      // yet loaded.
      wctx.refresh();
      //publish the web application context in the servlet context as the root context
      servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wctx);
   }
}
