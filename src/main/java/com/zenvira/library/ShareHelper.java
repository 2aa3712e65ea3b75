/*
 * Builds one ACTION_SEND intent carrying the message, and a file photo when the path names an
 * existing file. It asks the package manager which activities accept that intent and starts the
 * one belonging to the requested app directly, returning whether such an activity was found.
 */
package com.zenvira.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;

//==========================================================================================================
// Shares a message, with a photo when there is one, straight to the Facebook or the Twitter app.
public class ShareHelper
{
    private static final String TAG = ShareHelper.class.getSimpleName();
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    private static ShareHelper mHelper = null;
    /**
     * setActivity must be called before launchFacebook or launchTwitter; launch queries and starts
     * activities through it.
     */
    private Activity mActivity = null;

    //------------------------------------------------------------------------------------------------------
    public static synchronized ShareHelper sharedHelper()
    {
        if(mHelper==null)
        {
            mHelper = new ShareHelper();
        }
        return mHelper;
    }

    //------------------------------------------------------------------------------------------------------
    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    //------------------------------------------------------------------------------------------------------
    public boolean launchFacebook(String message, String path)
    {
        return launch(FACEBOOK_PACKAGE, message, path);
    }

    //------------------------------------------------------------------------------------------------------
    public boolean launchTwitter(String message, String path)
    {
        return launch(TWITTER_PACKAGE, message, path);
    }

    //------------------------------------------------------------------------------------------------------
    private boolean launch(String packageName, String message, String path)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, message);
        // A null or empty path means no photo; a path to a missing file or a directory also falls
        // through to the text/plain branch below.
        File photo = (path==null || path.length()==0) ? null : new File(path);
        if(photo!=null && photo.isFile())
        {
            // The type is set before the query below, so only activities that accept this type are
            // returned.
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        }
        else
        {
            share.setType("text/plain");
        }

        // Aim the send at the app's own activity when the app is installed
        for(ResolveInfo info : mActivity.getPackageManager().queryIntentActivities(share, 0))
        {
            // The first activity of the package in the returned order wins.
            if(info.activityInfo.packageName.equals(packageName))
            {
                Log.d(TAG, "Java::launch " + packageName + " photo=" + photo);
                // An explicit class sends the intent straight to that app without a chooser.
                share.setClassName(packageName, info.activityInfo.name);
                mActivity.startActivity(share);
                return true;
            }
        }
        Log.d(TAG, "Java::launch " + packageName + " not installed");
        // False lets the caller fall back to another way of sharing.
        return false;
    }
}
