// Stand-in for Google Play Games' LeaderboardScore.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore
{
    private final long mRank;
    private final long mRawScore;
    private final String mHolderName;

    public LeaderboardScore(long rank, long rawScore, String holderName)
    {
        mRank = rank;
        mRawScore = rawScore;
        mHolderName = holderName;
    }

    public long getRank() { return mRank; }

    public long getRawScore() { return mRawScore; }

    public String getScoreHolderDisplayName() { return mHolderName; }
}
