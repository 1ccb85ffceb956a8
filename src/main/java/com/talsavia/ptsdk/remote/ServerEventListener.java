package com.talsavia.ptsdk.remote;

/**
 * Events of the server: 1 a packet arrived (NetMessage), 2 a TCP connection closed
 * (InetSocketAddress of the peer), 3 a TCP client accepted (SocketChannel)
 */
public interface ServerEventListener {
	void onEvent(int event,Object data);
}
