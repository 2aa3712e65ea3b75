// Stand-in for Amazon GameCircle's Score.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.player.Player;

public class Score
{
    private final int mRank;
    private final long mScoreValue;
    private final Player mPlayer;

    Score(int rank, long scoreValue, Player player)
    {
        mRank = rank;
        mScoreValue = scoreValue;
        mPlayer = player;
    }

    public int getRank() { return mRank; }

    public long getScoreValue() { return mScoreValue; }

    public Player getPlayer() { return mPlayer; }
}
