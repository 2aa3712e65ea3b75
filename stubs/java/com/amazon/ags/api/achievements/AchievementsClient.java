// Stand-in for Amazon GameCircle's AchievementsClient: progress is written to the log.
package com.amazon.ags.api.achievements;

import android.util.Log;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.player.Player;

public class AchievementsClient
{
    public static final String TAG = "GameCircle";

    private final AmazonGamesClient mClient;
    private final Player mPlayer;

    public AchievementsClient(AmazonGamesClient client, Player player)
    {
        mClient = client;
        mPlayer = player;
    }

    /**
     * Returns nothing here; GameCircle's updateProgress answers an AGResponseHandle with the
     * outcome.
     */
    public void updateProgress(String achievementId, float percentComplete)
    {
        Log.i(TAG, "progress " + achievementId + " " + percentComplete + " for " + mPlayer.getPlayerId());
    }

    public void showAchievementsOverlay()
    {
        mClient.startScreen("ACHIEVEMENTS_OVERLAY", null);
    }
}
