/*
 * Bridges ApkDownloader callbacks to the UI thread by posting to activity.handler: progress as
 * 2005 carrying the size, completion as 2007 and errors as 2006 carrying the text. startInstall
 * acts directly instead: it saves the result and starts the file download with that result's URL
 * and size.
 */
package com.talsavia.ptsdk.activity;

import android.os.Message;

import com.talsavia.ptsdk.utils.DownloadListener;
import com.talsavia.ptsdk.utils.DownloadResult;

class DownloadProgressListener implements DownloadListener {
    final PTMainActivity activity;

    DownloadProgressListener(PTMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void reportProgress(float downloadedSize) {
        Message msg = Message.obtain();
        msg.what = 2005;
        msg.obj = downloadedSize;
        activity.handler.sendMessage(msg);
    }

    @Override
    public void onDownloadDone(int resultCode) {
        Message msg = Message.obtain();
        msg.what = 2007;
        activity.handler.sendMessage(msg);
    }

    @Override
    public void startInstall(DownloadResult downloadResult) {
        activity.downloadResult = downloadResult;
        // Uses the same pt.apk path the click listeners pass to setSavePath.
        activity.apkDownloader.downloadFile(activity.downloadResult.url, activity.getFilesDir().getParent() + "/pt.apk", activity.downloadResult.size);
    }

    @Override
    public void showError(String error) {
        Message msg = Message.obtain();
        msg.what = 2006;
        msg.obj = error;
        activity.handler.sendMessage(msg);
    }
}
