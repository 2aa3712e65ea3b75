package com.zenvira.library;

import android.app.Activity;

public class GameCircleHelper
{
    private static final GameCircleHelper mHelper = new GameCircleHelper();
    public static GameCircleHelper sharedHelper() { return mHelper; }
    public void disablePopup() {}
    public void setLeaderboard() {}
    public void setAchievements() {}
    public void initialize(Activity activity) {}
    public void release() {}
    public void destroy() {}
}
