package com.talsavia.ptsdk.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Sends the server's outgoing packets on its handler thread
 */
class CommandHandler extends Handler {
	private final RemoteServer server;

	CommandHandler(RemoteServer server,Looper looper)
	{
		super(looper);
		this.server=server;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what==1)
			server.dispatch((NetMessage)msg.obj);
	}
}
