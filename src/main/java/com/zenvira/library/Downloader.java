package com.zenvira.library;

import android.content.Context;

public class Downloader
{
    public Downloader(Context context) {}
    public void requestDownload(String handle, String path) {}
    public boolean isDownloading() { return false; }
    public boolean isDownloadUpdated() { return false; }
    public String getDownloads() { return ""; }
    public void resetDownload(String handle) {}
}
