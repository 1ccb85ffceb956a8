package com.talsavia.ptsdk.utils;

// the download info of the PT game: where the APK is and its size in bytes
public class DownloadResult {
    public String url;
    public long size;
}
