/*
 * Describes one listening socket of the server: host, port and protocol are read-only here, while
 * acceptor count, accept queue size, idle time, keep-alive request limit, header size limit and
 * blocking or NIO mode can be set.
 */
package com.vmware.vim.vmomi.server.http;

public interface Endpoint {
   public static enum Protocol { HTTP, HTTPS }

   public static enum EndpointType { BLOCKING, NON_BLOCKING_NIO }

   int getPort();
   String getHost();
   Protocol getProtocol();

   int getNumAcceptors();
   void setNumAcceptors(int numAcceptors);

   int getAcceptQueueSize();
   void setAcceptQueueSize(int acceptQueueSize);

   void setMaxIdleTime(int maxIdleTime);
   int getMaxIdleTime();

   int getMaxKeepAliveRequests();
   void setMaxKeepAliveRequests(int maxKeepAliveRequests);

   int getMaxHttpHeaderSize();
   void setMaxHttpHeaderSize(int maxHttpHeaderSize);

   void setEndpointType(EndpointType endpointType);
   EndpointType getEndpointType();
}
