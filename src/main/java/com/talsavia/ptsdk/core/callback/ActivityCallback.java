package com.talsavia.ptsdk.core.callback;

// what the open PT screen does at the SDK's events
public interface ActivityCallback {
    void onDownloadStart();

    int getRequestCode();

    void onDownloadFailed();
}
