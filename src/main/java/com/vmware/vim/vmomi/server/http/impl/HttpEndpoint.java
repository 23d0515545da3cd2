/*
 * Holds the settings of a plain HTTP listener as a mutable bean: the port is fixed by the
 * constructor, the rest start at the field defaults and are stored by the setters as given, with
 * no range checks. HttpsEndpoint extends it and overrides getProtocol, which toString reads.
 */
package com.vmware.vim.vmomi.server.http.impl;

import com.vmware.vim.vmomi.server.http.Endpoint;

/**
 * A plain HTTP endpoint. Unset values keep working defaults: all interfaces for a null host on
 * Jetty, one acceptor, a queue of 100, 60 seconds idle time, 100 requests per connection, the
 * container's header size and the blocking connector.
 */
public class HttpEndpoint implements Endpoint {
   private final int _port;
   /**
    * Null is the default; toString shows it as "*".
    */
   private String _host;
   private int _numAcceptors = 1;
   private int _acceptQueueSize = 100;
   /**
    * In milliseconds: 60000 is the 60 seconds of idle time.
    */
   private int _maxIdleTime = 60000;
   private int _maxKeepAliveRequests = 100;
   /** 0 leaves the container's own limit. */
   private int _maxHttpHeaderSize;
   private EndpointType _endpointType = EndpointType.BLOCKING;

   public HttpEndpoint(int port) {
      _port = port;
   }

   @Override
   public int getPort() {
      return _port;
   }

   @Override
   public String getHost() {
      return _host;
   }

   public void setHost(String host) {
      _host = host;
   }

   @Override
   public Protocol getProtocol() {
      // HttpsEndpoint overrides this, and toString calls it instead of naming the protocol itself.
      return Protocol.HTTP;
   }

   @Override
   public int getNumAcceptors() {
      return _numAcceptors;
   }

   @Override
   public void setNumAcceptors(int numAcceptors) {
      _numAcceptors = numAcceptors;
   }

   @Override
   public int getAcceptQueueSize() {
      return _acceptQueueSize;
   }

   @Override
   public void setAcceptQueueSize(int acceptQueueSize) {
      _acceptQueueSize = acceptQueueSize;
   }

   @Override
   public void setMaxIdleTime(int maxIdleTime) {
      _maxIdleTime = maxIdleTime;
   }

   @Override
   public int getMaxIdleTime() {
      return _maxIdleTime;
   }

   @Override
   public int getMaxKeepAliveRequests() {
      return _maxKeepAliveRequests;
   }

   @Override
   public void setMaxKeepAliveRequests(int maxKeepAliveRequests) {
      _maxKeepAliveRequests = maxKeepAliveRequests;
   }

   @Override
   public int getMaxHttpHeaderSize() {
      return _maxHttpHeaderSize;
   }

   @Override
   public void setMaxHttpHeaderSize(int maxHttpHeaderSize) {
      _maxHttpHeaderSize = maxHttpHeaderSize;
   }

   @Override
   public void setEndpointType(EndpointType endpointType) {
      _endpointType = endpointType;
   }

   @Override
   public EndpointType getEndpointType() {
      return _endpointType;
   }

   @Override
   public String toString() {
      // Gives the protocol, the host or "*", the port and the endpoint type, so an HTTPS endpoint
      // prints its own protocol through the overridden getProtocol.
      return getProtocol() + " " + (_host == null ? "*" : _host) + ":" + _port + " " + _endpointType;
   }
}
