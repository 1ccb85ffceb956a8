package com.talsavia.ptsdk.ui;

// the answer to the update offer of DownloadTask
public interface DownloadCallback {
    void onDownloadReady();

    void onDownloadError();
}
