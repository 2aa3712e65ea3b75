// Stand-in for Google Analytics v4's Tracker: send() hands each hit over as the client would, and this
// stand-in's whole service writes it as one log line with the tracking id, the screen name and its fields.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker
{
    public static final String TAG = "GAv4";

    private final String mTrackingId;
    private String mScreenName;
    private boolean mAdvertisingIdCollection;

    Tracker(String trackingId)
    {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled)
    {
        mAdvertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName)
    {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params)
    {
        StringBuilder line = new StringBuilder("hit tid=" + mTrackingId + " cd=" + mScreenName + " adid=" + mAdvertisingIdCollection);
        for(Map.Entry<String, String> field : new TreeMap<String, String>(params).entrySet())
        {
            line.append(' ').append(field.getKey()).append('=').append(field.getValue());
        }
        Log.i(TAG, line.toString());
    }
}
