/*
 * Pairs a packet's bytes with a header giving the transport (1 TCP, 2 UDP) and the peer's socket
 * address. create fills both; RemoteClient, for example, builds its disconnect with type 1.
 */
package com.talsavia.ptsdk.remote;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * One packet from or to a remote client
 */
public class NetMessage {

	public static class Header {
		/** 1 TCP, 2 UDP */
		public int type;
		public InetSocketAddress socketAddress;

		public InetAddress getAddress()
		{
			return socketAddress.getAddress();
		}
	}

	public Header header=new Header();
	public byte[] data;

	public static NetMessage create(int type,InetSocketAddress address,byte[] data)
	{
		NetMessage message=new NetMessage();
		message.header.type=type;
		message.header.socketAddress=address;
		message.data=data;
		return message;
	}
}
