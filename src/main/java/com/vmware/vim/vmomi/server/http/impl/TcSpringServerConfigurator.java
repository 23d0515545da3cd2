/*
 * Creates a Spring XML web application context on the Tomcat root context that TcServer built, and
 * publishes it under the root web application context attribute so servlet-side code can find it.
 * The injected Spring context becomes its parent, letting web beans reference its beans; configure
 * needs the TcServer context to exist already.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.http.Server;
import com.vmware.vim.vmomi.server.http.ServerConfigurator;

import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Configures Spring application context to Tomcat servlet context
 */
public class TcSpringServerConfigurator implements ServerConfigurator, ApplicationContextAware {
   private ApplicationContext _applicationContext;
   private String             _configLocation;

   @Override
   public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
      this._applicationContext = applicationContext;
   }

   public void setConfigLocation(String configLocation) {
      this._configLocation = configLocation;
   }

   @Override
   public void configure(Server server) {
      // Any Server that is not a TcServer fails here with ClassCastException.
      Context context = ((TcServer) server).getContext();
      ServletContext servletContext = context.getServletContext();
      XmlWebApplicationContext wctx = new XmlWebApplicationContext();

      // Use this application context as parent
      wctx.setParent(_applicationContext);

      // Load the config specified or none
      if (StringUtils.hasLength(_configLocation)) {
         wctx.setConfigLocation(_configLocation);
      } else {
         // An empty string, rather than leaving the location unset, keeps the context from falling
         // back to its default config location.
         wctx.setConfigLocation("");
      }

      wctx.setServletContext(servletContext);
      // refresh follows setServletContext so the loaded beans see the servlet context, and the
      // attribute is published only after refresh returns.
      wctx.refresh();
      servletContext.setAttribute(
            WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wctx);
   }
}
