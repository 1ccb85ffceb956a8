package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.core.client.RemoteClient;

import java.nio.channels.SocketChannel;

/**
 * Passes the server's events to the manager, one at a time
 */
class ClientConnectionHandler implements ServerEventListener {
	private final RemoteControlManager manager;

	ClientConnectionHandler(RemoteControlManager manager)
	{
		this.manager=manager;
	}

	@Override
	public void onEvent(int event,Object data)
	{
		synchronized(manager)
		{
			if(event==1)
				manager.handleMessage((NetMessage)data);
			else if(event==2)
			{//Connection closed: only a client that is still known is removed
				for(RemoteClient client:manager.clients)
				{
					if(client.address.equals(data))
					{
						manager.onClientDisconnected(client.address.getAddress());
						return;
					}
				}
			}
			else if(event==3)
			{
				SocketChannel channel=(SocketChannel)data;
				manager.onClientConnected(channel.socket().getInetAddress(),channel);
			}
		}
	}
}
