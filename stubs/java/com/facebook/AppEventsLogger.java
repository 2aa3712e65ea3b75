// Stand-in for the Facebook SDK's AppEventsLogger: the activation events go to the log, not to Facebook.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger
{
    public static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context, String applicationId)
    {
        Log.i(TAG, "activateApp " + applicationId + " " + context.getPackageName());
    }

    public static void deactivateApp(Context context, String applicationId)
    {
        Log.i(TAG, "deactivateApp " + applicationId + " " + context.getPackageName());
    }
}
