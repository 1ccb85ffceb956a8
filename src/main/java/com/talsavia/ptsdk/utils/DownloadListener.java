package com.talsavia.ptsdk.utils;

// what ApkDownloader reports while it fetches the PT game
public interface DownloadListener {
    // downloaded so far, in MB
    void reportProgress(float downloadedSize);

    void onDownloadDone(int resultCode);

    // the download info arrived: url and size of the APK
    void startInstall(DownloadResult downloadResult);

    void showError(String error);
}
