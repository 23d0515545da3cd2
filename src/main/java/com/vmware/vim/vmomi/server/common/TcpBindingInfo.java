package com.vmware.vim.vmomi.server.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Contains client information that is relevat for a TCP type of binding.
 * There can be multiple TCP specific transports, examples are HTTP/S, AMQP over TCP
 * and others.
 *
 * @see {@link Request#getBindingInfo()}
 */
public interface TcpBindingInfo extends BindingInfo
{
   public InetAddress getPeerAddress();
   public int getPeerPort();
   public void setPeerAddress(String peerAddress) throws UnknownHostException;
   public void setPeerPort(int peerPort);
   public InetAddress getAddress();
   public int getPort();
   public void setAddress(String address) throws UnknownHostException;
   public void setPort(int port);
}
