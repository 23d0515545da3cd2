package com.example.hello;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.vmware.vim.vmomi.server.http.Server;

/**
 * Starts the example: the Spring context builds the managed objects, the processing chain and
 * the server, which starts with it and stops when the context closes.
 */
public final class HelloServer {

   private HelloServer() {
   }

   public static ClassPathXmlApplicationContext start() {
      return new ClassPathXmlApplicationContext("example-context.xml");
   }

   public static void main(String[] args) throws Exception {
      ClassPathXmlApplicationContext context = start();
      context.registerShutdownHook();
      context.getBean(Server.class).join();
   }
}
