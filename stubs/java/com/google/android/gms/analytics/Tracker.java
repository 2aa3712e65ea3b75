package com.google.android.gms.analytics;
import java.util.Map;
public class Tracker
{
    public void enableAdvertisingIdCollection(boolean enabled) {}
    public void setScreenName(String name) {}
    public void send(Map<String, String> hit) {}
}
