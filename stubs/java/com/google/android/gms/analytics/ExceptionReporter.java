// Stand-in for Google Analytics v4's ExceptionReporter: sends an exception hit through its tracker, then
// hands the exception on to the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler
{
    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mOriginal;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context)
    {
        mTracker = tracker;
        mOriginal = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "exception");
        hit.put("&exd", thread.getName() + ": " + throwable);
        hit.put("&exf", "1");
        mTracker.send(hit);
        if(mOriginal != null)
        {
            mOriginal.uncaughtException(thread, throwable);
        }
    }
}
