/*
 * Runnable posted to the server's handler thread that registers a new TCP channel with the
 * server's TCP side, then reports that channel to the server's event listener as event 3.
 */
package com.talsavia.ptsdk.remote;

import java.nio.channels.SocketChannel;

class ClientAcceptTask implements Runnable{		
	private final SocketChannel clientChannel;
	final RemoteServer server;
	
	ClientAcceptTask(RemoteServer server,SocketChannel channel)
	{
		this.server=server;
		clientChannel=channel;		
	}
	
	@Override
	public void run() 
	{
		server.tcpServer.acceptClient(clientChannel);
        server.listener.onEvent(3,clientChannel);
	}
}
