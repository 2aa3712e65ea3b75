package com.zenvira.library;

import android.app.Activity;
import android.content.Intent;

public class GPlusHelper
{
    public static String storeUrl;
    public static int thumbnailSize;
    public static int photoSize;
    private static final GPlusHelper mHelper = new GPlusHelper();
    public static GPlusHelper sharedHelper() { return mHelper; }
    public static void setProtocolVersion(int version) {}
    public void setup(Activity activity) {}
    public void handleOnStart(Activity activity) {}
    public void handleOnStop() {}
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}
