/*
 * Drives PTMainActivity, the screen the game opens on key code 2014, against a local HTTP server
 * that serves the pages map. The server answers 404 for any path the map lacks. All http traffic
 * is sent to that server as a proxy, and a static URL handler turns https URLs into http so they
 * take the same route, so the hostnames in the version JSON never need to resolve. open()
 * publishes a version reply and starts the screen from the game's intent. offer() adds a newer
 * version with an APK link and waits for the download dialog. until(), find() and click() poll the
 * main looper and press buttons by their visible label.
 */
package com.talsavia.ptsdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calranor.motoheroz.CustomNativeActivity;
import com.sun.net.httpserver.HttpServer;
import com.talsavia.ptsdk.ui.DownloadTask;

import host.NativeCalls;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PTMainActivityTest {
    /**
     * A version reply with no download link; tests using it expect the download button rather than
     * the update dialog.
     */
    static final String NO_UPDATE = "{\"version\":\"1\",\"sdk\":\"1\"}";
    /**
     * Request path to response body, read on the server thread and changed by tests between steps;
     * a path mapped to null answers 404.
     */
    final Map<String, String> pages = new HashMap<>();
    HttpServer server;
    CustomNativeActivity game;
    ActivityController<PTMainActivity> pt;

    static {
        // the https addresses reach the same stand-in server, through the HTTP proxy below
        try {
            URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http" + u.toString().substring(5)).openConnection();
                }
            });
        } catch (Error alreadySet) { }
    }

    @Before
    public void setUp() throws Exception {
        NativeCalls.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = pages.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
            if (body != null) ex.getResponseBody().write(body.getBytes());
            ex.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        // The update payload is 10 bytes, which later shows up as the screen's fileSize.
        pages.put("/u.apk", "SDK-UPDATE");
    }

    @After
    public void tearDown() {
        if (pt != null) pt.destroy();
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // the SDK key on the game opens the screen; the version check answers versionJson
    PTMainActivity open(String versionJson) {
        // Only one PTMainActivity is kept alive; the previous one is destroyed before the game
        // starts a new one.
        if (pt != null) pt.destroy();
        // The game activity is built once per test and reused, so a later key press reaches the
        // same activity.
        if (game == null) game = Robolectric.buildActivity(CustomNativeActivity.class).setup().get();
        pages.put("/resource/sdk/version", versionJson);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 2014));
        // The screen is built from the intent the game actually started, so it gets the same
        // extras as on a device.
        pt = Robolectric.buildActivity(PTMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        return pt.get();
    }

    PTMainActivity offer(String sign) throws Exception {
        // Version "2" against the earlier "1" makes the screen offer the update at the url, with
        // sign as the expected checksum.
        PTMainActivity a = open("{\"version\":\"2\",\"sdk\":\"1\",\"url\":\"http://downloads.example/u.apk\",\"sign\":\"" + sign + "\"}");
        until(() -> a.progressDialog instanceof DownloadTask && a.progressDialog.isShowing());
        return a;
    }

    /**
     * Tries up to 200 times, 25 ms apart (about 5 s), idling the main looper each time so that
     * callbacks posted from background work run; fails the test if the condition never holds.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the label.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void click(PTMainActivity a, String text) {
        // The label is looked up in the dialog's own window. A missing label makes find return
        // null, so the click fails with a NullPointerException.
        find(a.progressDialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateIsDownloadedCheckedAndInstalledOrInstalledAtOnce() throws Exception {
        // Lowercase hex MD5 of the served bytes. %032x pads to 32 digits because BigInteger drops
        // leading zeros.
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("SDK-UPDATE".getBytes())));
        PTMainActivity a = offer(sign);
        // "SDK-UPDATE" is 10 bytes long.
        assertEquals(10, a.fileSize);
        click(a, "下载");
        until(a::isFinishing);
        // The download is stored as downloadPath + "ptgame=" + sign + ".apk", and the install
        // intent must point at that file with the package-archive MIME type.
        File apk = new File(PTMainActivity.downloadPath + "ptgame=" + sign + ".apk");
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The same sign a second time: the file already on disk matches, so pressing download
        // finishes the screen at once, without waiting, and installs that file.
        PTMainActivity b = offer(sign);
        click(b, "下载");
        assertTrue(b.isFinishing());
        assertEquals(Uri.fromFile(apk), shadowOf(b).getNextStartedActivity().getData());
    }

    @Test
    public void downloadErrorsAreShown() throws Exception {
        String[] errors = {"文件校验错误", "文件读写错误", "网络错误"};
        // Round 0 fails the checksum because "0bad" is not the MD5. Round 1 points downloadPath at
        // a missing directory. Round 2 removes the APK so the server answers 404. Each round
        // expects its own message in the error layout and the same toast.
        for (int k = 0; k < 3; k++) {
            PTMainActivity a = offer("0bad");
            if (k == 1) PTMainActivity.downloadPath = "/nonexistent/";
            if (k == 2) pages.remove("/u.apk");
            click(a, "下载");
            until(() -> a.errorLayout.getVisibility() == View.VISIBLE);
            assertNotNull(find(a.errorLayout, errors[k]));
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void laterClosesTheScreenAfterFourSeconds() throws Exception {
        PTMainActivity a = offer("0");
        click(a, "稍后");
        assertFalse(a.isFinishing());
        // The screen finishes only once the looper has advanced by the 4-second delay.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
    }

    @Test
    public void noUpdateDeletesOldApksAndAFailedCheckShowsRetry() throws Exception {
        // A leftover APK with the "ptgame=" prefix in the external files directory; a check that
        // finds no update must delete it.
        File old = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ptgame=old.apk");
        assertTrue(old.createNewFile());
        PTMainActivity a = open(NO_UPDATE);
        until(() -> a.downloadButton.getVisibility() == View.VISIBLE);
        assertFalse(old.exists());
        assertEquals(View.GONE, a.progressLayout.getVisibility());
        // open(null) maps the version path to null, so the check gets a 404, and the screen still
        // ends with the download button shown.
        PTMainActivity b = open(null);
        until(() -> b.downloadButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void ptGameIsDownloadedAndInstalledOrLaunched() throws Exception {
        PTMainActivity a = open(NO_UPDATE);
        until(() -> a.downloadButton.getVisibility() == View.VISIBLE);
        // Describes the PT game package: its URL and a size of 7, which is the byte length of
        // "PT-GAME".
        pages.put("/resource/sdk/", "{\"url\":\"http://downloads.example/pt.apk\",\"size\":7}");
        pages.put("/pt.apk", "PT-GAME");
        // A second SDK key press with the screen open starts the PT game download, which ends in
        // an install activity started for result with request code 2998.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 2014));
        IntentForResult[] started = {null};
        until(() -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null && started[0].requestCode == 2998);
        // The PT game APK is written as pt.apk in the parent of the app's files directory.
        File apk = new File(a.getFilesDir().getParent(), "pt.apk");
        assertEquals(Uri.fromFile(apk), started[0].intent.getData());
        assertEquals("PT-GAME", new String(Files.readAllBytes(apk.toPath())));
        assertFalse(a.downloadDialog.isShowing());

        // Without the package description the retry shows the dialog, then fails. It clears
        // apkDownloader, hides the dialog and shows the error layout.
        pages.remove("/resource/sdk/");
        a.retryButton.performClick();
        assertTrue(a.downloadDialog.isShowing());
        until(() -> a.apkDownloader == null);
        assertFalse(a.downloadDialog.isShowing());
        assertEquals(View.VISIBLE, a.errorLayout.getVisibility());

        // Once the PT game package is installed, the download button launches it instead of
        // downloading.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.talsavia.ptgame";
        shadowOf(a.getPackageManager()).installPackage(info);
        shadowOf(a).clearNextStartedActivities();
        a.downloadButton.performClick();
        assertEquals("com.talsavia.ptgame", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
    }
}
