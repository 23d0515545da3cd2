package com.example.hello;

import java.io.IOException;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.io.support.ResourcePropertySource;

import com.vmware.vim.vmomi.server.http.Server;

/**
 * Starts the example: the Spring context builds the managed objects, the processing chain and
 * the server, which starts with it and stops when the context closes.
 */
public final class HelloServer {

   private HelloServer() {
   }

   /**
    * Builds and starts the example. The settings come from the system properties, then from
    * example.properties; they choose the Spring profiles: the server (jetty or tomcat), the
    * servlet flavour (async or blocking) and the pair of both; a keystore adds https,
    * example.jms=true adds jms.
    */
   public static ClassPathXmlApplicationContext start() throws IOException {
      ClassPathXmlApplicationContext context =
            new ClassPathXmlApplicationContext(new String[] {"example-context.xml"}, false);
      ConfigurableEnvironment env = context.getEnvironment();
      env.getPropertySources().addLast(new ResourcePropertySource("classpath:example.properties"));
      String server = env.getProperty("example.server");
      String flavour = env.getProperty("example.flavour");
      env.setActiveProfiles(server, flavour, server + "-" + flavour);
      if (!env.getProperty("example.keyStore", "").isEmpty()) {
         env.addActiveProfile("https");
      }
      if (Boolean.parseBoolean(env.getProperty("example.jms"))) {
         env.addActiveProfile("jms");
      }
      context.refresh();
      return context;
   }

   public static void main(String[] args) throws Exception {
      ClassPathXmlApplicationContext context = start();
      context.registerShutdownHook();
      context.getBean(Server.class).join();
   }
}
