/*
 * Keeps one shared instance holding the app id, the activity and a Facebook UiLifecycleHelper,
 * which the static setup fills in. The activity's callbacks are passed on: create, save and
 * destroy go to the lifecycle helper, resume and pause report app activation through
 * AppEventsLogger, and activity results are claimed only for the SDK's request codes. onDestroy
 * clears all three fields, so later calls do nothing until setup runs again.
 */
package com.zenvira.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.NativeProtocol;

//==========================================================================================================
// Drives the Facebook SDK's lifecycle helper for the activity once setup() has given it the app id;
// until then the lifecycle calls do nothing.
public class FacebookHelper
{
    private static final String TAG = FacebookHelper.class.getSimpleName();

    // Shared photo sizes, set by CoreActivity.initSocialPhotos
    public static int thumbnailSize = 64;
    public static int photoSize = 512;

    /**
     * Created lazily by sharedHelper and then kept by this static field.
     */
    private static FacebookHelper mHelper = null;
    private String mAppId = null;
    private Activity mActivity = null;
    private UiLifecycleHelper mLifecycleHelper = null;

    //------------------------------------------------------------------------------------------------------
    public static synchronized FacebookHelper sharedHelper()
    {
        // The check and the creation both run under the class lock, so concurrent first calls
        // still get the same instance.
        if(mHelper==null)
        {
            mHelper = new FacebookHelper();
        }
        return mHelper;
    }

    //------------------------------------------------------------------------------------------------------
    public static void setup(String appId, Activity activity)
    {
        Log.d(TAG, "Java::setup appId=" + appId);
        // The app id goes into the SDK's global settings before the lifecycle helper is built for
        // this activity.
        Settings.setApplicationId(appId);
        FacebookHelper helper = sharedHelper();
        helper.mAppId = appId;
        helper.mActivity = activity;
        // A later setup replaces the helper, activity and app id of any earlier one.
        helper.mLifecycleHelper = new UiLifecycleHelper(activity);
    }

    //------------------------------------------------------------------------------------------------------
    public void onCreate(Bundle savedInstanceState)
    {
        if(mLifecycleHelper!=null)
        {
            mLifecycleHelper.onCreate(savedInstanceState);
        }
    }

    //------------------------------------------------------------------------------------------------------
    public void onResume()
    {
        if(mLifecycleHelper!=null)
        {
            // Uses the stored activity and app id. The lifecycle helper is checked here only as
            // the sign that setup has run.
            AppEventsLogger.activateApp(mActivity, mAppId);
        }
    }

    //------------------------------------------------------------------------------------------------------
    public void onPause()
    {
        if(mLifecycleHelper!=null)
        {
            AppEventsLogger.deactivateApp(mActivity, mAppId);
        }
    }

    //------------------------------------------------------------------------------------------------------
    public void onSaveInstanceState(Bundle outState)
    {
        if(mLifecycleHelper!=null)
        {
            mLifecycleHelper.onSaveInstanceState(outState);
        }
    }

    //------------------------------------------------------------------------------------------------------
    public void onDestroy()
    {
        if(mLifecycleHelper!=null)
        {
            mLifecycleHelper.onDestroy();
            // Clearing all three makes every later lifecycle call skip its work until setup is
            // called again.
            mLifecycleHelper = null;
            mActivity = null;
            mAppId = null;
        }
    }

    //------------------------------------------------------------------------------------------------------
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the SDK's own login and dialog requests are Facebook's
        if(mLifecycleHelper==null
                || (requestCode!=Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE && requestCode!=NativeProtocol.DIALOG_REQUEST_CODE))
        {
            return false;
        }
        // Returning true tells the caller the result was consumed, while every other code returns
        // false above so other handlers can take it.
        mLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        return true;
    }
}
