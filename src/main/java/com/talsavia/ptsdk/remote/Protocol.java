package com.talsavia.ptsdk.remote;

import com.talsavia.ptsdk.utils.Logger;

import java.nio.ByteBuffer;

/**
 * Packet layout: byte 0 category (1 game command, 2 keep-alive, 3 system command),
 * byte 1 kind, then big-endian ints/floats from byte 2. The table is in the README.
 */
public class Protocol {

	private static boolean is(byte[] data,int category,int kind,int length)
	{
		return data.length>=length&&data[0]==category&&(kind==0||data[1]==kind);
	}

	private static int getInt(byte[] data,int offset)
	{
		return ByteBuffer.wrap(data).getInt(offset);
	}

	public static boolean isGameCommand(byte[] data){ return is(data,1,0,2); }
	public static boolean isKeepAlive(byte[] data){ return is(data,2,0,2); }
	public static boolean isSystemCommand(byte[] data){ return is(data,3,0,2); }

	public static boolean isHeartbeat(byte[] data){ return is(data,2,1,2); }
	public static boolean isDelay(byte[] data){ return is(data,2,2,2); }

	public static boolean isScreenshotRequest(byte[] data){ return is(data,3,1,2); }
	public static boolean isResourceRequest(byte[] data){ return is(data,3,2,2); }
	public static boolean isDisconnect(byte[] data){ return is(data,3,3,2); }
	public static boolean isSdkCommand(byte[] data){ return is(data,3,4,2); }

	public static boolean isGamepad(byte[] data){ return isGamepadKey(data)||isGamepadStick(data); }
	public static boolean isGamepadKey(byte[] data){ return is(data,1,1,10); }
	public static boolean isGamepadStick(byte[] data){ return is(data,1,2,14); }

	public static boolean isTouch(byte[] data){ return isTouchTap(data)||isTouchMulti(data); }
	public static boolean isTouchTap(byte[] data){ return is(data,1,3,14); }
	public static boolean isTouchMulti(byte[] data)
	{
		if(!is(data,1,4,10))
			return false;
		int count=getInt(data,6);
		return count>=0&&count<=(data.length-10)/12;
	}

	public static boolean isMouse(byte[] data){ return isMouseMove(data)||isMouseClick(data); }
	public static boolean isMouseMove(byte[] data){ return is(data,1,5,10); }
	public static boolean isMouseClick(byte[] data){ return is(data,1,6,10); }

	/** Gamepad key code, or the stick (0 left, 1 right) */
	public static int getGamepadCode(byte[] data){ return getInt(data,2); }
	public static int getGamepadAction(byte[] data){ return getInt(data,6); }

	public static float[] getStickOffsets(byte[] data)
	{
		ByteBuffer buffer=ByteBuffer.wrap(data);
		return new float[]{buffer.getFloat(6),buffer.getFloat(10)};
	}

	/** x, y, action */
	public static int[] getTouchTap(byte[] data)
	{
		return new int[]{getInt(data,2),getInt(data,6),getInt(data,10)};
	}

	/** {action}, ids, x, y */
	public static int[][] getTouchMulti(byte[] data,int clientId)
	{
		int count=getInt(data,6);
		int[][] result={{getInt(data,2)},new int[count],new int[count],new int[count]};
		for(int i=0;i<count;i++)
		{
			for(int j=0;j<3;j++)
				result[j+1][i]=getInt(data,10+12*i+4*j);
		}
		Logger.debug("Protocol","Multi-touch of client "+clientId+": "+count+" pointers");
		return result;
	}

	/** dx, dy */
	public static int[] getMouseMove(byte[] data){ return new int[]{getInt(data,2),getInt(data,6)}; }

	/** button, action */
	public static int[] getMouseClick(byte[] data){ return new int[]{getInt(data,2),getInt(data,6)}; }

	/** A client asks to be taken back: it opens TCP again and is accepted as a new client */
	public static void handleReconnect(byte[] data)
	{
		Logger.debug("Protocol","Reconnect request ("+data.length+" bytes)");
	}

	/** Sent to each client every second: keep-alive delay packet with the server time (ms) */
	public static byte[] createBroadcastData()
	{
		return ByteBuffer.allocate(10).put((byte)2).put((byte)2).putLong(System.currentTimeMillis()).array();
	}

	public static byte[] createDisconnect()
	{
		return new byte[]{3,3};
	}
}
