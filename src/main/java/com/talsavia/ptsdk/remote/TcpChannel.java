/*
 * Listens on a port, and one selector watches both accepts and client reads. read either hands a
 * new connection to server.acceptClient, or fills that connection's buffer and splits out
 * length-prefixed frames, reporting event 1 per packet and event 2 on close. clients, keyed by
 * remote address, is how send finds the connection for a message's header.
 */
package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TCP: each packet is framed by a 2-byte big-endian length
 */
class TcpChannel extends NetChannel {
	private ServerSocketChannel serverChannel;
	private final Map<InetSocketAddress,SocketChannel> clients=new ConcurrentHashMap<InetSocketAddress,SocketChannel>();

	TcpChannel(int port)
	{
		// On failure the error is only logged; selector may already be open while serverChannel is
		// not listening.
		try {
			selector=Selector.open();
			serverChannel=ServerSocketChannel.open();
			serverChannel.bind(new InetSocketAddress(port));
			serverChannel.configureBlocking(false);
			serverChannel.register(selector,SelectionKey.OP_ACCEPT);
		} catch (IOException e) {
			Logger.error("TcpChannel","Cannot listen on TCP "+port+": "+e);
		}
	}

	/** Starts reading from an accepted client */
	void acceptClient(SocketChannel channel)
	{
		try {
			channel.configureBlocking(false);
			// The 4096-byte buffer stays attached across reads so a partial frame waits for the
			// rest; a frame must fit in it with its 2-byte length.
			channel.register(selector,SelectionKey.OP_READ,ByteBuffer.allocate(4096));
			clients.put((InetSocketAddress)channel.socket().getRemoteSocketAddress(),channel);
			// Wakes a blocked select so the worker picks up the new registration.
			selector.wakeup();
		} catch (IOException e) {
			Logger.error("TcpChannel","Cannot read from client: "+e);
		}
	}

	@Override
	void read(RemoteServer server,SelectionKey key) throws IOException
	{
		if(key.isAcceptable())
		{
			SocketChannel channel=serverChannel.accept();
			if(channel!=null)
				server.acceptClient(channel);
			return;
		}
		SocketChannel channel=(SocketChannel)key.channel();
		ByteBuffer buffer=(ByteBuffer)key.attachment();
		InetSocketAddress from=(InetSocketAddress)channel.socket().getRemoteSocketAddress();
		int count;
		try {
			count=channel.read(buffer);
		} catch (IOException e) {
			// A read error is treated like end of stream.
			count=-1;
		}
		if(count<0)
		{
			clients.remove(from);
			channel.close();
			server.listener.onEvent(2,from);
			return;
		}
		buffer.flip();
		// Loops while a whole frame is buffered: with 7 bytes remaining and a length of 5, 7 ≥ 2+5
		// gives one 5-byte packet; with 6 remaining it waits.
		while(buffer.remaining()>=2&&buffer.remaining()>=2+(buffer.getShort(buffer.position())&0xffff))
		{
			// getShort advances past the length, and & 0xffff reads it as unsigned, 0 to 65535.
			byte[] data=new byte[buffer.getShort()&0xffff];
			buffer.get(data);
			server.listener.onEvent(1,NetMessage.create(1,from,data));
		}
		// Moves any partial frame to the front and returns the buffer to write mode.
		buffer.compact();
	}

	@Override
	void send(NetMessage message)
	{
		SocketChannel channel=clients.get(message.header.socketAddress);
		if(channel==null)
		{
			Logger.error("TcpChannel","No connection to "+message.header.socketAddress);
			return;
		}
		ByteBuffer buffer=ByteBuffer.allocate(2+message.data.length);
		// The short cast keeps only 16 bits, so data must be at most 65535 bytes for the length to
		// be correct.
		buffer.putShort((short)message.data.length).put(message.data).flip();
		try {
			// A non-blocking write can write only part of the buffer, so it loops until all is
			// sent.
			while(buffer.hasRemaining())
				channel.write(buffer);
			if(Protocol.isDisconnect(message.data))
			{//The client is gone from the manager: close its connection
				clients.remove(message.header.socketAddress);
				channel.close();
				// Wakes the selector so the closed channel's key is dropped on its next select.
				selector.wakeup();
			}
		} catch (IOException e) {
			Logger.error("TcpChannel","Send to "+message.header.socketAddress+" failed: "+e);
		}
	}
}
