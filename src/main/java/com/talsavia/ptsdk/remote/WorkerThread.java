package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.Logger;

import java.io.IOException;

/**
 * Reads from one channel of the server while running
 */
class WorkerThread extends Thread {
	public volatile boolean running=true;
	private final RemoteServer server;
	private final NetChannel channel;

	WorkerThread(RemoteServer server,String name,NetChannel channel)
	{
		super(name);
		this.server=server;
		this.channel=channel;
	}

	@Override
	public void run()
	{
		while(running)
		{
			try {
				channel.receive(server);
			} catch (IOException e) {
				Logger.error("WorkerThread",getName()+" stopped: "+e);
				running=false;
			} catch (RuntimeException e) {
				//A bad packet must not end the service
				Logger.error("WorkerThread",getName()+": "+e);
			}
		}
	}
}
