package com.zenvira.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookHelper
{
    public static int thumbnailSize;
    public static int photoSize;
    private static final FacebookHelper mHelper = new FacebookHelper();
    public static void setup(String appId, Activity activity) {}
    public static FacebookHelper sharedHelper() { return mHelper; }
    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    public void onSaveInstanceState(Bundle outState) {}
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}
