/*
 * Exercises RemoteControlManager through a running game over real TCP and UDP sockets on loopback
 * port 18899; setUp connects one client for each test. p() builds packets: a category byte, a kind
 * byte, then one big-endian 4-byte int or float per value. TCP frames add a 2-byte length prefix.
 * Tests run in name order against the one manager instance, whose clients and network state carry
 * over from one test to the next.
 */
package com.talsavia.ptsdk.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.calranor.motoheroz.CustomNativeActivity;
import com.talsavia.ptsdk.activity.PTMainActivity;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Callable;
import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// Through the started game, with real sockets on 127.0.0.1:18899
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteControlTest {
    static final InetSocketAddress SERVER = new InetSocketAddress("127.0.0.1", 18899);
    /**
     * The singleton shared by every test and by the game.
     */
    RemoteControlManager m = RemoteControlManager.getInstance();
    CustomNativeActivity game;
    Socket tcp;
    DatagramSocket udp;
    /**
     * Counts of onConnected and onDisconnected calls, in that order.
     */
    int[] seen = new int[2];

    static byte[] p(int category, int kind, Number... v) {
        // Each value takes 4 bytes. A Float literal such as .5f is written as a float and anything
        // else as an int, so p(1, 2, 0, .5f, -.5f) is 2 + 12 = 14 bytes.
        ByteBuffer b = ByteBuffer.allocate(2 + 4 * v.length).put((byte) category).put((byte) kind);
        for (Number n : v) if (n instanceof Float) b.putFloat((Float) n); else b.putInt(n.intValue());
        return b.array();
    }

    /**
     * Up to 60 polls, 100 ms apart, idling the looper each time. A null result or an IOException
     * such as an accept timeout counts as not ready yet.
     */
    static <T> T await(Callable<T> c) throws Exception {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { T t = c.call(); if (t != null) return t; } catch (IOException e) { }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    Socket connect() throws Exception {
        // Waits until the previous client is gone, so the client ids awaited after connecting
        // belong to this connection.
        await(() -> m.getClientIds() == null ? 1 : null);
        Socket s = new Socket(SERVER.getAddress(), 18899);
        // The read timeout makes readTcp fail instead of hanging when no frame arrives.
        s.setSoTimeout(5000);
        await(m::getClientIds);
        return s;
    }

    void send(byte[] d) throws IOException { udp.send(new DatagramPacket(d, d.length, SERVER)); }

    void sendTcp(byte[] d) throws IOException {
        DataOutputStream out = new DataOutputStream(tcp.getOutputStream());
        out.writeShort(d.length);
        out.write(d);
    }

    byte[] readTcp() throws IOException {
        DataInputStream in = new DataInputStream(tcp.getInputStream());
        byte[] d = new byte[in.readShort()];
        in.readFully(d);
        return d;
    }

    @Before
    public void start() throws Exception {
        game = Robolectric.buildActivity(CustomNativeActivity.class).setup().get();
        m.setListener(new ConnectionListener() {
            public void onConnected() { seen[0]++; }
            public void onDisconnected() { seen[1]++; }
        });
        udp = new DatagramSocket(0, SERVER.getAddress());
        udp.setSoTimeout(5000);
        tcp = connect();
    }

    @After
    public void stop() throws Exception {
        m.clearListener();
        tcp.close();
        udp.close();
    }

    @Test
    public void a_connect() throws Exception {
        // The single connected client is reported with id -1.
        assertArrayEquals(new int[] {-1}, m.getClientIds());
        assertEquals(1, seen[0]);
        assertTrue(await(ShadowToast::getTextOfLatestToast).contains("已连接"));
    }

    @Test
    public void b_play() throws Exception {
        byte[] stray = p(1, 3, 7, 7, 0);
        try (DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            other.send(new DatagramPacket(stray, stray.length, SERVER));
        }
        // The key goes over TCP and the stick, touch, multi-touch and mouse packets over UDP. Each
        // must produce the matching line in want.
        sendTcp(p(1, 1, 96, 0));
        send(p(1, 2, 0, .5f, -.5f));
        send(p(1, 3, 10, 20, 0));
        send(p(1, 4, 2, 2, 0, 1, 2, 1, 3, 4));
        send(p(1, 5, 5, 6));
        send(p(1, 6, 1, 0));
        String[] want = {"key action=0 code=96 device=-2", "action=2 source=16777232 device=-2 x=0.5 y=-0.5",
            "action=0 source=4098 device=-2 x=10.0 y=20.0 pointers=1", "action=2 source=4098 device=-2 x=1.0 y=2.0 pointers=2",
            "action=7 source=8194 device=-2 x=5.0 y=6.0", "action=0 source=4098 device=-2 x=5.0 y=6.0"};
        String log = await(() -> {
            String s = "";
            for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GrapeBaseNativeActivity")) s += l.msg + "\n";
            return Arrays.stream(want).allMatch(s::contains) ? s : null;
        });
        assertFalse(log.contains("x=7.0"));
    }

    @Test
    public void c_keepAlive() throws Exception {
        // With a 2000 ms timeout, the echoed keep-alive must raise it above 5000. After the
        // timeout is cut to 1000, the server sends (3, 3) over TCP and drops the client.
        m.clients.get(0).timeout = 2000;
        send(p(2, 1));
        // The buffer is larger than the 2-byte echo; getLength() trims the copy to what arrived.
        DatagramPacket echo = new DatagramPacket(new byte[9], 9);
        udp.receive(echo);
        assertArrayEquals(p(2, 1), Arrays.copyOf(echo.getData(), echo.getLength()));
        assertTrue(m.clients.get(0).timeout > 5000);
        m.clients.get(0).timeout = 1000;
        assertArrayEquals(p(3, 3), readTcp());
        await(() -> m.getClientIds() == null ? 1 : null);
    }

    @Test
    public void d_files() throws Exception {
        // The manager connects back to port 18900 on the client's address. Type 1 sends a
        // non-empty length and type 2 a zero length. The 100 ms accept timeout lets await() retry.
        try (ServerSocket files = new ServerSocket(18900, 2, SERVER.getAddress())) {
            files.setSoTimeout(100);
            for (int type = 1; type < 3; type++) {
                send(p(3, type));
                DataInputStream in = new DataInputStream(await(files::accept).getInputStream());
                assertEquals(type, in.readByte());
                int length = in.readInt();
                assertTrue(type == 1 ? length > 0 : length == 0);
            }
        }
    }

    @Test
    public void e_sdkCommand() throws Exception {
        send(p(3, 4));
        assertEquals(PTMainActivity.class.getName(),
            await(() -> shadowOf(game).getNextStartedActivity()).getComponent().getClassName());
    }

    @Test
    public void f_disconnect() throws Exception {
        // (3, 3) over TCP is echoed back. A fresh connection that is closed then brings the
        // disconnect count to 2.
        sendTcp(p(3, 3));
        assertArrayEquals(p(3, 3), readTcp());
        connect().close();
        await(() -> seen[1] == 2 ? 1 : null);
        m.onClientDisconnected(SERVER.getAddress()); // once more: no client is left to remove
        assertEquals(2, seen[1]);
        m.stopNetwork();
        // After stopNetwork the TCP port refuses connections and the UDP port is free to bind.
        assertThrows(ConnectException.class, () -> new Socket(SERVER.getAddress(), 18899));
        new DatagramSocket(SERVER).close();
    }

    @Test
    public void g_decode() {
        // Empty, one-byte and unknown-category packets match none of the packet kinds.
        for (byte[] d : new byte[][] {{}, {1}, {9, 1}})
            assertFalse(Protocol.isGameCommand(d) || Protocol.isKeepAlive(d) || Protocol.isSystemCommand(d));
        // A three-int touch is 14 bytes, so cutting it to 13 must fail the check. The ten-value
        // multi-touch is 42 bytes and is cut to 21 in the same way.
        assertFalse(Protocol.isTouch(Arrays.copyOf(p(1, 3, 1, 2, 3), 13)));
        byte[] multi = p(1, 4, 5, 2, 0, 1, 2, 1, 3, 4);
        assertFalse(Protocol.isTouchMulti(Arrays.copyOf(multi, 21)));
        assertArrayEquals(new int[][] {{5}, {0, 1}, {1, 3}, {2, 4}}, Protocol.getTouchMulti(multi, -1));
        assertTrue(Protocol.isDelay(Protocol.createBroadcastData()));
    }
}
