package com.talsavia.ptsdk.remote;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

/**
 * What the UDP and TCP channels share: a selector that WorkerThread waits on
 */
abstract class NetChannel {
	Selector selector;

	abstract void send(NetMessage message);

	/** Reads what a ready key holds and reports it to the server's listener */
	abstract void read(RemoteServer server,SelectionKey key) throws IOException;

	/** Waits for the channel and handles what arrived */
	void receive(RemoteServer server) throws IOException
	{
		if(selector==null)
			throw new IOException("Channel is not open");
		selector.select();
		Iterator<SelectionKey> keys=selector.selectedKeys().iterator();
		while(keys.hasNext())
		{
			SelectionKey key=keys.next();
			keys.remove();
			if(key.isValid())
				read(server,key);
		}
	}

	/** Wakes the worker thread so that it sees it must stop */
	void stopReceiving()
	{
		if(selector!=null)
			selector.wakeup();
	}

	/** Closes every socket of this channel */
	void close()
	{
		if(selector==null)
			return;
		try {
			for(SelectionKey key:selector.keys())
				key.channel().close();
			selector.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
