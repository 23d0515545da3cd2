/*
 * Stores the local and peer ends of a TCP connection. Address strings become InetAddress values
 * through InetAddress.getByName, which parses a literal IP directly but may resolve a host name,
 * throwing UnknownHostException when it cannot. Ports are stored unchecked and default to 0;
 * addresses stay null until set.
 */
package com.vmware.vim.vmomi.server.common.impl;

import com.vmware.vim.vmomi.server.common.TcpBindingInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TcpBindingInfoImpl implements TcpBindingInfo
{
   private InetAddress _peerAddress;
   private int _peerPort;
   private InetAddress _address;
   private int _port;

   @Override
   public InetAddress getPeerAddress()
   {
      return _peerAddress;
   }

   @Override
   public int getPeerPort()
   {
      return _peerPort;
   }

   @Override
   public void setPeerAddress(String address) throws UnknownHostException
   {
      _peerAddress = InetAddress.getByName(address);
   }

   @Override
   public void setPeerPort(int port)
   {
      _peerPort = port;
   }

   @Override
   public InetAddress getAddress()
   {
      return _address;
   }

   @Override
   public int getPort()
   {
      return _port;
   }

   @Override
   public void setAddress(String address) throws UnknownHostException
   {
      _address = InetAddress.getByName(address);
   }

   @Override
   public void setPort(int port)
   {
      _port = port;
   }
}
