package com.zenvira.library;

import android.app.Activity;

public class ShareHelper
{
    private static final ShareHelper mHelper = new ShareHelper();
    public static ShareHelper sharedHelper() { return mHelper; }
    public void setActivity(Activity activity) {}
    public boolean launchFacebook(String message, String path) { return false; }
    public boolean launchTwitter(String message, String path) { return false; }
}
