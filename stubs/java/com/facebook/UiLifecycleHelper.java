// Stand-in for the Facebook SDK's UiLifecycleHelper: restores the active session from the saved state
// in onCreate, saves it in onSaveInstanceState and releases it in onDestroy.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UiLifecycleHelper
{
    private static final String TAG = "UiLifecycleHelper";
    private static final String SESSION_KEY = "com.facebook.sdk.Session";

    private final Activity mActivity;

    public UiLifecycleHelper(Activity activity)
    {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        Session session = (savedInstanceState == null) ? null : (Session) savedInstanceState.getSerializable(SESSION_KEY);
        if(session == null || !session.getApplicationId().equals(Settings.getApplicationId()))
        {
            session = new Session(Settings.getApplicationId());
        }
        Session.setActiveSession(session);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable(SESSION_KEY, Session.getActiveSession());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only logs the result; the SDK's helper hands it to the active session so a pending login
        // can finish.
        Log.i(TAG, "activity result " + requestCode + " " + resultCode + " for " + mActivity.getLocalClassName());
    }

    public void onDestroy()
    {
        Session.setActiveSession(null);
    }
}
