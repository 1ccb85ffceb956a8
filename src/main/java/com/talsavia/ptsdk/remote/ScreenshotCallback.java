package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.FileTransfer;
import com.talsavia.ptsdk.utils.GLScreenShot;

import java.net.InetAddress;

/**
 * Sends a captured screenshot to the client that asked for it
 */
class ScreenshotCallback implements GLScreenShot.Callback {
	final RemoteControlManager manager;
	final InetAddress address;

	ScreenshotCallback(RemoteControlManager manager,InetAddress address)
	{
		this.manager=manager;
		this.address=address;
	}

	@Override
	public void onCaptured(String path)
	{
		new FileTransfer(1).send(address,path);
	}
}
