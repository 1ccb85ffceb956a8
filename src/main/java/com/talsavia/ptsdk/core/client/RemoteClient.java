package com.talsavia.ptsdk.core.client;

import com.talsavia.ptsdk.remote.NetMessage;
import com.talsavia.ptsdk.remote.Protocol;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * A connected remote-control client
 */
public class RemoteClient {
	public int id;
	/** The peer of the TCP connection */
	public InetSocketAddress address;
	/** Time left (ms) until the client is dropped, unless a heartbeat comes */
	public int timeout=20000;
	/** The protocol's disconnect, to this client over TCP */
	public NetMessage disconnectMessage;

	public RemoteClient(int id,SocketChannel channel)
	{
		this.id=id;
		address=(InetSocketAddress)channel.socket().getRemoteSocketAddress();
		disconnectMessage=NetMessage.create(1,address,Protocol.createDisconnect());
	}
}
