/*
 * Maps a service name to that service's shared helper, which callers then drive only through the
 * GameService methods. The constructor takes a context but keeps nothing, so every GameServices
 * object hands out the same helper instances.
 */
package com.zenvira.library;

import android.content.Context;

//==========================================================================================================
// The game services that CoreActivity's game calls reach by name: "gplus" (Google Play Games) and
// "gamecircle" (Amazon GameCircle), each the define that turns it on.
public class GameServices
{
    //------------------------------------------------------------------------------------------------------
    public interface GameService
    {
        boolean available();
        void login(boolean allowUI);
        void logoff(boolean allowUI);
        boolean authenticated();
        String getUser();
        String getUserId();
        boolean busy();
        /**
         * Meant to be polled: GameCircleHelper returns true once per finished callback and then
         * clears it.
         */
        boolean updated();
        void reload(String board);
        /**
         * Returns the text filled in by reload for the board; GameCircleHelper gives "" rather
         * than null when there is none.
         */
        String getScores(String board);
        void submitScore(String board, int score);
        void showScores(String board);
        boolean canMessage();
        void sendMessage(String uid, String appName, String title, String message, String image);
        boolean canAward();
        void submitAward(String award);
        void showAwards();
        boolean canMatch();
        void newMatch();
        void findMatch();
        boolean haveMatch();
        void setMatch(String data);
        String getMatch();
        int getMatchCount();
        void setupNotificationMatch();
        boolean haveTurnNotification();
        void deleteTurnNotification();
        String getTurnDescription();
        String getNotificationId();
    }

    //------------------------------------------------------------------------------------------------------
    public GameServices(Context context)
    {
    }

    //------------------------------------------------------------------------------------------------------
    public GameService get(String service)
    {
        // Each name yields the same singleton on every call, so helper state such as cached scores
        // outlives a single get.
        if("gplus".equals(service))
        {
            return GPlusHelper.sharedHelper();
        }
        if("gamecircle".equals(service))
        {
            return GameCircleHelper.sharedHelper();
        }
        // Any other name, including null, gives null, so callers must check before use.
        return null;
    }
}
