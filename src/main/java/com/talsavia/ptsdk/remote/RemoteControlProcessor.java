/*
 * Singleton that turns raw remote-control packets into input events. dispatch asks Protocol
 * whether a packet is gamepad, touch or mouse input and which subtype it is, pulls out the values
 * and calls the matching process method. Each process method logs its values and hands them, with
 * the client id, to a GamepadKeyHandler or a TouchHandler. Stick movement goes to the touch
 * handler, not the key handler.
 */
package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.core.client.RemoteClient;
import com.talsavia.ptsdk.core.input.GamepadKeyHandler;
import com.talsavia.ptsdk.core.input.TouchHandler;
import com.talsavia.ptsdk.utils.Logger;

public class RemoteControlProcessor {
	private static RemoteControlProcessor instance=null;
	
	private GamepadKeyHandler keyHandler=null;
	private TouchHandler touchHandler=null;
	
	/**
	 * The constructor is public, so instances other than the getInstance one can exist; each gets
	 * its own pair of handlers.
	 */
	public RemoteControlProcessor()
	{
		keyHandler=new GamepadKeyHandler();
		touchHandler=new TouchHandler();
	}
	
	public static RemoteControlProcessor getInstance()
	{
		if(instance==null)
			instance=new RemoteControlProcessor();
		return instance;
	}
	
	public void processGamepadStick(int clientId,int gpCode,float xOffset,float yOffset)
	{
		Logger.debug("RCProcessor",String.format("processGamepadStick: gpCode=%d, xOffset=%f, yOffset=%f",gpCode, xOffset, yOffset));
		touchHandler.handleStick(clientId,gpCode, xOffset, yOffset);
	}
	
	public void processGamepadKey(int clientId, int gpCode,int action)
	{
		Logger.debug("RCProcessor",String.format("processGamepadKey: gpCode=%d, action=%d",gpCode, action));
		keyHandler.handleKey(clientId,gpCode, action);
	}
	
	public void processTouchTap(int clientId, int x, int y, int action)
	{
		Logger.debug("RCProcessor",String.format("processTouchTap: x=%d, y=%d, action=%d", x, y, action));
		touchHandler.handleTouchTap(clientId,x, y, action);
	}
	
	/**
	 * ids, x and y are parallel arrays, where index i describes one touch pointer.
	 */
	public void processTouchMulti(int clientId, int action, int[] ids, int[] x, int[] y)
	{
		Logger.debug("RCProcessor",String.format("processTouchMulti: action=%d, id=%s, x=%s, y=%s", action, Logger.arrayToString(ids), Logger.arrayToString(x), Logger.arrayToString(y)));
		touchHandler.handleTouchMulti(clientId,action, ids, x, y);
	}
	
	public void processMouseClick(int clientId, int key, int action) 
	{
		Logger.debug("RCProcessor", String.format("processMouseClick: key=%d, action=%d", key, action));
	    touchHandler.handleMouseClick(clientId,key, action);
	}
	
	public void processMouseMove(int clientId, int xOffset, int yOffset)
	{
		Logger.debug("RCProcessor",String.format("processMouseMove: xOffset=%d, yOffset=%d", xOffset, yOffset));
		touchHandler.handleMouseMove(clientId,xOffset, yOffset);
	}
	
	/**
     * Process gamepad, touch and mouse input
     * @param client Client instance
     * @param data Byte array
     */
	public void dispatch(RemoteClient client,byte[] data)
    {
        // Packets that match no category or subtype fall through every branch and are ignored
        // without logging.
        int clientId=client.id;
        if(Protocol.isGamepad(data)){
        	if(Protocol.isGamepadKey(data))
        		processGamepadKey(clientId, Protocol.getGamepadCode(data), Protocol.getGamepadAction(data));
            else if(Protocol.isGamepadStick(data)){
            	// Element 0 is the x offset and element 1 is the y offset.
            	float[] xy=Protocol.getStickOffsets(data);
            	processGamepadStick(clientId, Protocol.getGamepadCode(data), xy[0], xy[1]);
            }
        }
        else if(Protocol.isTouch(data)){
            if(Protocol.isTouchTap(data)){
            	// The array holds x, y and then the action, in that order.
            	int[] xya=Protocol.getTouchTap(data);
            	processTouchTap(clientId, xya[0], xya[1], xya[2]);
            }
            else if(Protocol.isTouchMulti(data)){
            	// Rows come back as action in ids[0][0], then pointer ids, x values and y values
            	// in rows 1 to 3.
            	int[][] ids=Protocol.getTouchMulti(data,client.id);
                processTouchMulti(clientId,ids[0][0], ids[1], ids[2], ids[3]);
            }
        }
        else if(Protocol.isMouse(data)){
            if(Protocol.isMouseMove(data)){
            	int[] xys=Protocol.getMouseMove(data);
            	processMouseMove(clientId,xys[0],xys[1]);
            }
            else if(Protocol.isMouseClick(data)){
            	// Element 0 is the mouse button and element 1 is the action.
            	int[] btnA=Protocol.getMouseClick(data);
            	processMouseClick(clientId,btnA[0],btnA[1]);
            }
        }
    }
}
