// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which no registry serves: the
// analytics service is not rebuilt; its trackers write each hit to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if(sInstance == null)
        {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId)
    {
        return new Tracker(trackingId);
    }
}
