/*
 * Listens on a UDP port and turns each received datagram into one message for the server's
 * listener, and sends a message's bytes to the address in its header. The constructor registers
 * the non-blocking channel for reads with the selector; if opening or binding fails, the error is
 * only logged.
 */
package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * UDP: one datagram is one packet
 */
class UdpChannel extends NetChannel {
	private DatagramChannel channel;
	private final ByteBuffer buffer=ByteBuffer.allocate(2048);

	UdpChannel(int port)
	{
		try {
			selector=Selector.open();
			channel=DatagramChannel.open();
			channel.bind(new InetSocketAddress(port));
			channel.configureBlocking(false);
			channel.register(selector,SelectionKey.OP_READ);
		} catch (IOException e) {
			Logger.error("UdpChannel","Cannot listen on UDP "+port+": "+e);
		}
	}

	@Override
	void read(RemoteServer server,SelectionKey key) throws IOException
	{
		buffer.clear();
		// Null means no datagram was waiting; bytes beyond the 2048-byte buffer are dropped.
		InetSocketAddress from=(InetSocketAddress)channel.receive(buffer);
		if(from==null)
			return;
		buffer.flip();
		byte[] data=new byte[buffer.remaining()];
		buffer.get(data);
		server.listener.onEvent(1,NetMessage.create(2,from,data));
	}

	@Override
	void send(NetMessage message)
	{
		try {
			channel.send(ByteBuffer.wrap(message.data),message.header.socketAddress);
		} catch (IOException e) {
			Logger.error("UdpChannel","Send to "+message.header.socketAddress+" failed: "+e);
		}
	}
}
