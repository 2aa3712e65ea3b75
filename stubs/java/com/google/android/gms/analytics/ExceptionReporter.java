package com.google.android.gms.analytics;
import android.content.Context;
public class ExceptionReporter implements Thread.UncaughtExceptionHandler
{
    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {}
    public void uncaughtException(Thread t, Throwable e) {}
}
