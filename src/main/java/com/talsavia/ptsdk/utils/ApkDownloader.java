/*
 * Fetches the PT game in two steps, each on a new thread. download reads a JSON info document and
 * passes its url and size to the listener's startInstall. downloadFile streams the APK to a file
 * while reporting progress. Results and failures reach the listener on these background threads,
 * so a listener that touches views must move to the UI thread itself. savePath is used only when
 * downloadFile gets a null path, so setSavePath must come first in that case.
 */
package com.talsavia.ptsdk.utils;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// fetches the PT game: its download info, then the APK, on background threads
public class ApkDownloader {
    private static final String TAG = "ApkDownloader";
    private final DownloadListener listener;
    private String savePath;

    public ApkDownloader(Activity activity, DownloadListener listener) {
        this.listener = listener;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    // GETs the download info {"url": ..., "size": ...} and hands it to startInstall
    public void download(final String infoUrl) {
        new Thread("ApkDownloader-info") {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(infoUrl);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    connection.disconnect();
                    Logger.log(TAG, "Download info: " + body);
                    // A missing url or size, or a size that is not a number, throws JSONException
                    // and ends in showError instead of startInstall.
                    JSONObject json = new JSONObject(body.toString("UTF-8"));
                    DownloadResult result = new DownloadResult();
                    result.url = json.getString("url");
                    result.size = json.getLong("size");
                    listener.startInstall(result);
                } catch (IOException | JSONException e) {
                    Logger.error(TAG, "Download info failed: " + e);
                    listener.showError(e.toString());
                }
            }
        }.start();
    }

    // downloads url (size bytes) to path, reporting the downloaded MB as it goes
    public void downloadFile(final String url, final String path, final long size) {
        Logger.log(TAG, "Download " + url + " (" + size + " bytes) to " + (path != null ? path : savePath));
        new Thread("ApkDownloader-file") {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(url);
                    // For an HTTP error status getInputStream throws, so no file is created and
                    // showError is called.
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(path != null ? path : savePath);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Progress is reported after every read, in MB: 3145728 bytes gives 3.0.
                        // size does not end the loop; it stops only at end of stream.
                        listener.reportProgress(done / 1048576f);
                    }
                    out.close();
                    in.close();
                    // Reached only after getInputStream succeeded, so an error status has already
                    // gone to showError instead.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    listener.onDownloadDone(code);
                } catch (IOException e) {
                    Logger.error(TAG, "Download failed: " + e);
                    listener.showError(e.toString());
                }
            }
        }.start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A connect slower than 4 s or a read pause over 7 s throws SocketTimeoutException, an
        // IOException, which ends in showError.
        connection.setConnectTimeout(4000);
        connection.setReadTimeout(7000);
        return connection;
    }
}
