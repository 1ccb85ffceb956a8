/*
 * Checks NetworkController's GET, multipart POST and MD5 helpers against an HTTP server on a
 * loopback port. Results are observed only through the native callbacks that NativeCalls records.
 * Each test starts with a cleared NativeCalls log and a new server, so the counts of loadComplete
 * and loadError calls come only from that test's requests. The server answers "answer:" plus the
 * request path, and returns 500 for any path containing "fail", so one test can drive both the
 * success and the error callback.
 */
package com.calranor.motoheroz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import host.NativeCalls;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkControllerTest {
    private HttpServer server;
    private String base;
    /**
     * Volatile because the handler writes it on the server's thread while the test thread reads
     * it.
     */
    private volatile String received = "";

    @Before
    public void startServer() throws Exception {
        NativeCalls.clear();
        // Port 0 lets the OS pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // ISO-8859-1 maps each byte to exactly one char, so the posted multipart body can be
            // searched as text whatever bytes it holds.
            received = body.toString("ISO-8859-1");
            String path = exchange.getRequestURI().getPath();
            byte[] answer = ("answer:" + path).getBytes();
            // The answer body is sent with status 500 too, so an error response still carries
            // content.
            exchange.sendResponseHeaders(path.contains("fail") ? 500 : 200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void serverDataReachesTheGameOrAnErrorDoes() throws Exception {
        NetworkController.getServerData(base + "/league/1");
        NativeCalls.Call done = NativeCalls.await("loadComplete", 5000);
        assertArrayEquals("answer:/league/1".getBytes(), (byte[]) done.arg(0));
        // The second argument is the body length: "answer:" is 7 bytes and "/league/1" is 9 bytes,
        // which gives 16.
        assertEquals(16, done.arg(1));

        NetworkController.getServerData(base + "/fail");
        NativeCalls.await("loadError", 5000);
        NetworkController.getServerData("http://no-such-host.invalid/data");
        // The error for the unresolvable host can arrive after the 500 error, so this polls up to
        // 50 times, 100 ms apart, until two loadError calls are logged.
        for (int i = 0; i < 50 && NativeCalls.named("loadError").size() < 2; i++) Thread.sleep(100);
        assertEquals(2, NativeCalls.named("loadError").size());
        // A single loadComplete shows that neither failed request was also reported as a success.
        assertEquals(1, NativeCalls.named("loadComplete").size());
    }

    @Test
    public void dataIsPostedAsBindataAndTheAnswerReachesTheGame() throws Exception {
        NetworkController.setServerData(base + "/save", "GHOST-RUN".getBytes());
        NativeCalls.Call done = NativeCalls.await("loadComplete", 5000);
        assertArrayEquals("answer:/save".getBytes(), (byte[]) done.arg(0));
        assertTrue(received.contains("name=\"bindata\""));
        // The payload must sit between the blank line that ends the part headers and the CRLF
        // before the closing boundary.
        assertTrue(received.contains("\r\n\r\nGHOST-RUN\r\n--"));

        NetworkController.setServerData(base + "/fail", new byte[] {1});
        assertTrue(NativeCalls.await("loadError", 5000) != null);
    }

    @Test
    public void md5OfAPassword() {
        assertEquals("5f933566e6a228758725650790720349", NetworkController.getmd5Code("password"));
        assertEquals("0534e16d9dbde9f4a504e5e5193b6258", NetworkController.getmd5Code("Zo\u00eb-M\u00fcller \u2605"));
    }
}
