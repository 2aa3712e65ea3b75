/*
 * Wraps android.util.Log behind one static switch that init sets. Until init is called with true,
 * each level method drops its line; the context argument is not used.
 */
package com.zenvira.library;

import android.content.Context;

//==========================================================================================================
// The library's log: lines reach android.util.Log only while enabled (CoreActivity enables it with the
// "log" define).
public class Log
{
    /**
     * Static and false by default, so one init call affects every tag and caller in the process,
     * and nothing is logged before it.
     */
    private static boolean mEnabled = false;

    //------------------------------------------------------------------------------------------------------
    public static void init(Context context, boolean enabled)
    {
        mEnabled = enabled;
    }

    //------------------------------------------------------------------------------------------------------
    public static void v(String tag, String message)
    {
        // The switch is read on each call, so a later init that changes it takes effect from the
        // next line on.
        if(mEnabled) android.util.Log.v(tag, message);
    }

    //------------------------------------------------------------------------------------------------------
    public static void d(String tag, String message)
    {
        if(mEnabled) android.util.Log.d(tag, message);
    }

    //------------------------------------------------------------------------------------------------------
    public static void i(String tag, String message)
    {
        if(mEnabled) android.util.Log.i(tag, message);
    }

    //------------------------------------------------------------------------------------------------------
    public static void w(String tag, String message)
    {
        if(mEnabled) android.util.Log.w(tag, message);
    }

    //------------------------------------------------------------------------------------------------------
    public static void e(String tag, String message)
    {
        if(mEnabled) android.util.Log.e(tag, message);
    }
}
