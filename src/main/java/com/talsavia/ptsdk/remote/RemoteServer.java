/*
 * Network server that listens for UDP and TCP on one port and funnels outgoing work through one
 * handler thread. startThreads runs a WorkerThread per channel, and startHandlerThread builds the
 * CommandHandler on its own looper. sendMessage and acceptClient only post to that handler, so
 * both need startHandlerThread to have run first. dispatch picks the channel from the header type,
 * 2 for UDP and 1 for TCP. stop ends the workers and the handler thread, waits a second, then
 * closes both channels.
 */
package com.talsavia.ptsdk.remote;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.talsavia.ptsdk.utils.Logger;

import java.nio.channels.SocketChannel;

public class RemoteServer {
	private UdpChannel udpServer=null;
	TcpChannel tcpServer=null;
	ServerEventListener listener=null;
	private WorkerThread udpThread=null,tcpThread=null;
	private HandlerThread handlerThread=null;
	private CommandHandler handler=null;
	public RemoteServer(int port,ServerEventListener listener)
	{
		udpServer=new UdpChannel(port);
		tcpServer=new TcpChannel(port);
		this.listener=listener;
	}


	/**
	 * Process command
	 * @param message
	 */
	final void dispatch(NetMessage message)
	{        
        if(message==null)
		{
			Logger.error("RCServer", "No available connection");
			return;
		}
        
		// Any other type, or a missing channel, drops the message silently.
		if(message.header.type==2&&udpServer!=null)
			udpServer.send(message);
		else if(message.header.type==1&&tcpServer!=null){
			tcpServer.send(message);			
        }
		
	}
	
	public void stop()
	{		
		stopThreads();
        stopHandlerThread();
        try {
            // The workers only have a flag cleared, so the pause gives them time before their
            // channels close.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        udpServer.close();
        //Disconnect all tcp channel
        tcpServer.close();
	}
	
	public void sendMessage(NetMessage message)
	{
		Message msg=Message.obtain();
		msg.what=1;
		msg.obj=message;
		// handler stays null until startHandlerThread, so calling this earlier throws
		// NullPointerException.
		handler.sendMessage(msg);
	}
	
	public void acceptClient(SocketChannel channel)
	{
		// Accepting on the handler thread keeps new connections in order with outgoing sends.
		handler.post(new ClientAcceptTask(this,channel));	
	}



    public void stopHandlerThread()
    {
        if(handlerThread!=null)
        {
            handlerThread.quit();
            handlerThread=null;
        }
    }

    /**
     * Start the worker threads of the udp and tcp channels
     *
     */
    public void startThreads()
    {
        // Both workers are created together, keyed only on the UDP one.
        if(udpThread==null)
        {
            udpThread=new WorkerThread(this,"PTURT",udpServer);
            tcpThread=new WorkerThread(this,"PTTRT",tcpServer);
            udpThread.start();
            tcpThread.start();

        }
    }

    /**
     * Stop the worker threads and their channels
     *
     */
    public void stopThreads()
    {
        if(udpThread!=null)
        {
            // The thread is not joined; clearing the flag and stopping reception lets it wind down
            // on its own.
            udpThread.running=false;
            udpThread=null;
            udpServer.stopReceiving();
        }
        if(tcpThread!=null)
        {
            tcpThread.running=false;
            tcpThread=null;
            tcpServer.stopReceiving();
        }
    }

	
	public void startHandlerThread()
	{
		if(handlerThread==null){
			// Runs the handler at audio-urgent priority so queued sends are served quickly.
			handlerThread=new HandlerThread("PTST",Process.THREAD_PRIORITY_URGENT_AUDIO);
	        handlerThread.start();
	        handler=new CommandHandler(this,handlerThread.getLooper());
		}

	}
}
