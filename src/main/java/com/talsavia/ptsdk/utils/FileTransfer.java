package com.talsavia.ptsdk.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Sends a file to a remote client: it connects to the client's TCP port 18900 and writes
 * the type (1 byte), the length (4 bytes, big-endian) and the file's bytes
 */
public class FileTransfer {
	public static final int PORT=18900;
	private final int type;

	/**
	 * @param type 1 screenshot, 2 resource
	 */
	public FileTransfer(int type)
	{
		this.type=type;
	}

	/**
	 * @param path the file, or null to send length 0
	 */
	public void send(final InetAddress address,final String path)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data=path==null?new byte[0]:Files.readAllBytes(Paths.get(path));
					Socket socket=new Socket(address,PORT);
					DataOutputStream out=new DataOutputStream(socket.getOutputStream());
					out.writeByte(type);
					out.writeInt(data.length);
					out.write(data);
					out.flush();
					socket.close();
					Logger.debug("FileTransfer","Sent "+data.length+" bytes to "+address);
				} catch (IOException e) {
					Logger.error("FileTransfer","Send to "+address+" failed: "+e);
				}
			}
		},"PTFileTransfer").start();
	}
}
