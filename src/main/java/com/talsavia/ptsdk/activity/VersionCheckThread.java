/*
 * Background thread that asks the server at checkUrl whether a newer version exists and, if so,
 * looks up the download size; it then sends message 2001 in every case. The constructor installs
 * the given DownloadHandler on the activity, so it must be built before run. fetchUpdateInfo
 * stores the JSON reply in activity.version, sdkVersion, downloadUrl and sign and sets the static
 * fileName. getContentLength then reads the size from downloadUrl. DownloadHandler reads
 * downloadUrl and fileSize when 2001 arrives.
 */
package com.talsavia.ptsdk.activity;

import android.os.Message;

import com.talsavia.ptsdk.core.SdkConfig;
import com.talsavia.ptsdk.utils.ApkUtils;
import com.talsavia.ptsdk.utils.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckThread extends Thread {
    final PTMainActivity activity;
    private String checkUrl;

    public VersionCheckThread(PTMainActivity activity, DownloadHandler handler, String checkUrl) {
        super();
        this.activity = activity;
        // Replaces activity.handler, so every later message from this thread and from the other
        // listeners goes to this handler.
        this.activity.handler = handler;
        this.checkUrl = checkUrl;
    }

    // returns the Content-Length of the download, -1 if unknown, -2 on an HTTP error
    private long getContentLength() {
        long contentLength = -1;
        HttpURLConnection httpURLConnection = null;
        try {
            // Uses the downloadUrl that run has just stored; run calls this only when it is
            // non-null.
            URL url = new URL(this.activity.downloadUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("Connection", "close");
            httpURLConnection.setConnectTimeout(4000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setRequestProperty("User-Agent", "Liter");
            // Any status of 400 or above returns -2 without reading the headers.
            if (httpURLConnection.getResponseCode() >= 400) {
                contentLength = -2;
                httpURLConnection.disconnect();
            } else {
                // Index 0 holds the status line, so the scan starts at 1, compares names
                // case-insensitively and stops at the first null key, leaving -1 if Content-Length
                // is absent.
                int i = 1;
                while (true) {
                    String headerFieldKey = httpURLConnection.getHeaderFieldKey(i);
                    if (headerFieldKey == null) {
                        break;
                    } else if (headerFieldKey.equalsIgnoreCase("Content-Length")) {
                        // parseInt accepts only int-range numbers; anything else throws, is caught
                        // below and leaves the result at -1.
                        contentLength = Integer.parseInt(httpURLConnection.getHeaderField(headerFieldKey));
                        break;
                    } else {
                        i++;
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return contentLength;
    }

    // returns the download URL when the server offers a newer version, else null
    private String fetchUpdateInfo(String checkUrl) {
        JSONObject json = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(checkUrl).openConnection();
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(7000);
            InputStream inputStream = connection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(128);
            while (true) {
                int read = bufferedInputStream.read();
                if (read == -1) {
                    break;
                }
                byteArrayBuffer.append((byte) read);
            }
            bufferedInputStream.close();
            inputStream.close();
            if (connection != null) {
                connection.disconnect();
            }
            // The body is decoded with the platform default charset after being read one byte at a
            // time into a buffer that starts at 128 bytes.
            String body = new String(byteArrayBuffer.toByteArray());
            Logger.log(PTMainActivity.TAG, body);
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            // An unparseable body returns null here, leaving the version fields as they were.
            if (json == null) {
                return null;
            }
            // Each field is read in its own try, so a missing key leaves only that field
            // unchanged.
            try {
                this.activity.version = json.getString("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.activity.sdkVersion = json.getString("sdk");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.activity.downloadUrl = json.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                this.activity.sign = json.getString("sign");
                // Example: sign "abc" gives fileName apkPrefix + "=abc.apk".
                PTMainActivity.fileName = SdkConfig.apkPrefix + "=" + this.activity.sign + ".apk";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an I/O error json stays null, so either this test or the json check below returns
        // null.
        if (this.activity.version == null || this.activity.sdkVersion == null) {
            return null;
        }
        // Example: server version 5 and sdk 2 against local 5 and 2 count as up to date, so cached
        // files with apkPrefix are deleted and null is returned; server version 6 returns
        // downloadUrl.
        if (Integer.parseInt(this.activity.version) <= SdkConfig.localVersion
                && Integer.parseInt(this.activity.sdkVersion) <= SdkConfig.localSdk) {
            ApkUtils.deleteFile(PTMainActivity.downloadPath, SdkConfig.apkPrefix);
        } else if (json != null) {
            return this.activity.downloadUrl;
        }
        return null;
    }

    @Override
    public void run() {
        // downloadUrl is overwritten with the result, so it becomes null whenever no update is
        // needed, even if the JSON held a url.
        this.activity.downloadUrl = fetchUpdateInfo(this.checkUrl);
        if (this.activity.downloadUrl != null) {
            this.activity.fileSize = getContentLength();
        }
        // 2001 is sent whether or not an update was found; DownloadHandler chooses between retry
        // and download from downloadUrl.
        Message msg = Message.obtain();
        msg.what = 2001;
        this.activity.handler.sendMessage(msg);
    }
}
