package com.zenvira.library;

import android.content.Context;

public class GPSTracker
{
    public GPSTracker(Context context) {}
    public void start() {}
    public void stop() {}
    public float getDistance() { return 0; }
    public void reset() {}
    public boolean canGetLocation() { return false; }
    public void showSettingsAlert() {}
}
