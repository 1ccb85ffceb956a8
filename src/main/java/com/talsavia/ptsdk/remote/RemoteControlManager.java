/*
 * Singleton that owns the remote-control server and the list of connected clients, and routes each
 * incoming message by kind. start launches the sender thread and, once, a RemoteServer on port
 * 18899 with its worker and handler threads; stopNetwork disconnects every client and tears that
 * server down. handleMessage sends game commands to the input processor, answers heartbeats only
 * while enabled, and runs screenshot, resource, disconnect and SDK commands. The connect and
 * disconnect callbacks keep the clients list, the optional ConnectionListener and a status message
 * to SdkState in step.
 */
package com.talsavia.ptsdk.remote;

import android.os.Environment;
import android.os.Message;

import com.talsavia.ptsdk.core.PTSdkManager;
import com.talsavia.ptsdk.core.SdkConfig;
import com.talsavia.ptsdk.core.client.RemoteClient;
import com.talsavia.ptsdk.core.state.SdkState;
import com.talsavia.ptsdk.utils.FileTransfer;
import com.talsavia.ptsdk.utils.GLScreenShot;
import com.talsavia.ptsdk.utils.Logger;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

public class RemoteControlManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static RemoteControlManager instance;
	private ConnectionListener listener;
	private RemoteControlProcessor processor=null;
	/**
	 * Filled by onClientConnected and emptied by onClientDisconnected; findClient searches it by
	 * the remote IP address.
	 */
	ArrayList<RemoteClient> clients=new ArrayList<RemoteClient>();
	private RemoteServer server;
	RemoteSenderThread clientThread;
	/**
	 * Gates only keep-alive handling in handleMessage; game and system commands are processed
	 * whether or not this is set.
	 */
	boolean enabled=false;


	private RemoteControlManager()
	{
		processor=RemoteControlProcessor.getInstance();
	}

	public static RemoteControlManager getInstance()
	{
		if(instance==null)
			instance=new RemoteControlManager();
		return instance;
	}

	/**
	 * Modify the client timeout
	 * @param timeout
	 */
	private void setTimeout(int timeout)
	{
		// Only clients already in the list are changed; clients added later are not touched here.
		for(RemoteClient client:clients)
            client.timeout=timeout;
	}

	/**
	 * Parse data received from client
	 * @param message
	 */
	void handleMessage(NetMessage message)
    {
        // Null when the sender's address is not in the list; only game commands and heartbeats
        // check for that.
        RemoteClient client=findClient(message.header.getAddress());
        byte[] data=message.data;
        Logger.debug("RCManager", "Translate bytes len: " + data.length);
        
        if(Protocol.isGameCommand(data))
        {//Game command
        	// Game commands from addresses that never connected are dropped.
        	if(client==null)
        		return;
        	processor.dispatch(client, data);
        }
        else if(Protocol.isKeepAlive(data))
        {//Keep alive
            // While disabled, keep-alives are dropped, so heartbeats get no reply and no client
            // timeout is refreshed.
            if(!enabled)
                return;
            if(Protocol.isDelay(data)){
                //Delay消息
            }
            else if(Protocol.isHeartbeat(data))
            {
                if(client!=null){
                    // A heartbeat resets the timeout to 10000 and echoes the same message back;
                    // the server picks UDP or TCP from the message header type.
                    client.timeout=10000;
                    //Response
                    server.sendMessage(message);
                }
            }
            else{
                //Reconnection
                Protocol.handleReconnect(data);
            }
        }
        else if(Protocol.isSystemCommand(data))
        {//System Command
            // System commands act on the sender address alone, so they run even for unknown
            // senders; a disconnect from one just returns in onClientDisconnected.
            if(Protocol.isScreenshotRequest(data))
                takeScreenshot(message.header.getAddress());
            else if(Protocol.isResourceRequest(data))
            {
                Logger.debug("RCManager", "CMD: Request Resource");
                requestResource(message.header.getAddress());
            }
            else if(Protocol.isDisconnect(data))
                onClientDisconnected(message.header.getAddress());
            else if(Protocol.isSdkCommand(data))
                PTSdkManager.getInstance().onRemoteCommand();
        }
    	
    }
	
	/**
	 * Posted to SdkState.handler with what=1, so the status is handled on that handler's thread,
	 * not the caller's.
	 */
	private void sendStatus(String status)
    {
        Message msg=Message.obtain();
        msg.what=1;
        msg.obj=status;
        SdkState.handler.sendMessage(msg);
    }


	void onClientDisconnected(InetAddress addr) {
		RemoteClient client=findClient(addr);
		// An unknown address does nothing, so a second disconnect for the same address has no
		// effect.
		if(client==null)
			return;
        // The client's disconnect message is queued before the client leaves the list.
        server.sendMessage(client.disconnectMessage);
        clients.remove(client);
        if(listener!=null)
            listener.onDisconnected();
        String msg=String.format("客户端 [%s] 已断开",addr);
        Logger.debug("RCManager", "Rc is removed ["+addr+"], connected: "+clients.size());
        sendStatus(msg);
    }
	
	/**
	 * Callback when client is connected
	 * @param addr IP address 
	 * @param channel TCP channel
	 */
	final void onClientConnected(InetAddress addr,SocketChannel channel)
	{
		RemoteClient client=new RemoteClient(-addr.getAddress()[3], channel);
        clients.add(client);
        if(listener!=null)
            listener.onConnected();
        String msg=String.format("新客户端(%s) 已连接",channel.socket().getInetAddress());
        sendStatus(msg);
        Logger.debug("RCManager", String.format("New Client connected [%s]. Connected(%d)", addr, clients.size()));
		
	}
	
	/**
	 * Configures the shared GLScreenShot instance before capturing; the callback carries this
	 * manager and the requester's address so the result can go back to that client.
	 */
	private void takeScreenshot(InetAddress clientAddr)
	{
        GLScreenShot ss=GLScreenShot.getInstance();
        ss.setMode(1);
        ss.setCallback(new ScreenshotCallback(this,clientAddr));
        ss.capture();
	}
	
	
	
	final void stopNetwork()
	{
		// Clients are disconnected first, while the server still exists to send their disconnect
		// messages.
		if(server!=null)
		{
            disconnectAll();
			server.stop();
			server=null;
			Logger.debug("RCManager", "Network service stopped");
            if(clientThread!=null)
                clientThread.stopRunning();
		}
	}	
	
	private void requestResource(InetAddress clientAddr)
	{
		// The resource is a fixed file under the app's data directory, named from
		// SdkConfig.packageName.
		File file=new File(Environment.getDataDirectory()+"/data/"+SdkConfig.packageName+"/ptsdk/m.z");
        FileTransfer t=new FileTransfer(2);
    	if(file.exists()){    
    		t.send(clientAddr,file.getAbsolutePath());
    	}
    	else
    	{    
    		Logger.error("RCManager", "Mobile Resource "+file.getAbsolutePath()+" not found");
    		// The transfer is still attempted with a null path, so the requester is contacted even
    		// without the file.
    		t.send(clientAddr,null);
    	}
	}
	
	private RemoteClient findClient(InetAddress clientAddr)
	{
		for(RemoteClient client:this.clients)
		{
			// Compares the IP address of each client's socket address; the first match wins.
			if(client.address.getAddress().equals(clientAddr))
				return client;
		}
		return null;
	}

    private void disconnectAll()
    {
        // Iterate over a copy, onClientDisconnected removes from the list
        for(RemoteClient client:new ArrayList<RemoteClient>(clients))
        {
            onClientDisconnected(client.address.getAddress());
        }
    }

    final void startClientThread()
    {
        // Started at most once; later calls do nothing while the field holds a thread.
        if(clientThread==null)
        {
            clientThread=new RemoteSenderThread(this);
            clientThread.start();
        }
    }
    
    public void setListener(ConnectionListener listener)
    {
        this.listener=listener;
    }
	
	
	public void setEnabled(boolean enable)
	{
		enabled=enable;
		// Both branches set 20000, so every current client gets that timeout; only the enabled
		// flag differs.
		if(enable)
			setTimeout(20000);
		else
			setTimeout(20000);
	}

    public int[] getClientIds()
    {
        // Returns null, not an empty array, when no client is connected.
        if(clients.size()==0)
            return null;
        int[] ids=new int[clients.size()];
        for(int i=0;i<clients.size();i++)
        {
            RemoteClient client=clients.get(i);
            ids[i]=client.id;
        }
        return ids;
    }

    
    public void start()
    {
    	// The sender thread is started even when the server is already running.
    	startClientThread();
    	if(server!=null)
    	{
    		Logger.debug("RCManager", "Network service has started");
    		return;
    	}
        Logger.debug("RCManager", "start Network service");    	
        // The same port serves UDP and TCP; worker threads start before the handler thread.
        server=new RemoteServer(18899,new ClientConnectionHandler(this));
        server.startThreads();
        server.startHandlerThread();
    }

    /**
     * Send data to all connected clients
     *
     */
    public void broadcast()
    {
    	for(RemoteClient client:clients)
        {
            // One type-2 (UDP) message per client, sent to the client's IP at port 18899 rather
            // than its own port; needs start to have created the server.
            NetMessage msg=NetMessage.create(2,new InetSocketAddress(client.address.getAddress(),18899),Protocol.createBroadcastData());
            server.sendMessage(msg);
        }
    }
    

    public void clearListener()
    {
        listener=null;
    }
    
    public void stopClientThread()
    {
        // The field keeps the stopped thread, so a later startClientThread does not create a new
        // one.
        if(clientThread!=null){
            clientThread.stopRunning();
        }
    }
    
	
}
