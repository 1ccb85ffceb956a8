package com.talsavia.ptsdk.remote;

/**
 * Told when a remote client connects or disconnects (RemoteControlManager.setListener)
 */
public interface ConnectionListener {
	void onConnected();
	void onDisconnected();
}
