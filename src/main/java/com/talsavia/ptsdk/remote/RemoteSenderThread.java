package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.core.client.RemoteClient;

import java.util.ArrayList;

/**
 * Every second: broadcasts to the clients while enabled, counts their timeouts down
 * and drops a client whose time ran out
 */
class RemoteSenderThread extends Thread {
	private final RemoteControlManager manager;
	private volatile boolean running=true;

	RemoteSenderThread(RemoteControlManager manager)
	{
		super("PTSender");
		this.manager=manager;
	}

	void stopRunning()
	{
		running=false;
		interrupt();
	}

	@Override
	public void run()
	{
		while(running)
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			synchronized(manager)
			{
				if(manager.enabled)
					manager.broadcast();
				for(RemoteClient client:new ArrayList<RemoteClient>(manager.clients))
				{
					client.timeout-=1000;
					if(client.timeout<=0)
						manager.onClientDisconnected(client.address.getAddress());
				}
			}
		}
	}
}
