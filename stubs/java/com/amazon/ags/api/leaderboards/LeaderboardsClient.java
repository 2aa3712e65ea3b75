// Stand-in for Amazon GameCircle's LeaderboardsClient over the in-memory service, which keeps each
// player's best score per leaderboard.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.player.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient
{
    private static final Map<String, Map<Player, Long>> sBoards = new HashMap<String, Map<Player, Long>>();

    private final AmazonGamesClient mClient;
    private final Player mPlayer;

    public LeaderboardsClient(AmazonGamesClient client, Player player)
    {
        mClient = client;
        mPlayer = player;
    }

    /**
     * Returns nothing; GameCircle's submitScore answers an AGResponseHandle.
     */
    public void submitScore(String leaderboardId, long score)
    {
        synchronized(sBoards)
        {
            sBoards.computeIfAbsent(leaderboardId, id -> new HashMap<Player, Long>()).merge(mPlayer, score, Math::max);
        }
    }

    /**
     * Takes no LeaderboardFilter and answers every score on the board; GameCircle's getScores also
     * takes a filter.
     */
    public AGResponseHandle<List<Score>> getScores(String leaderboardId)
    {
        List<Map.Entry<Player, Long>> entries;
        synchronized(sBoards)
        {
            entries = new ArrayList<Map.Entry<Player, Long>>(sBoards.getOrDefault(leaderboardId, new HashMap<Player, Long>()).entrySet());
        }
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Score> scores = new ArrayList<Score>();
        for(Map.Entry<Player, Long> entry : entries)
        {
            scores.add(new Score(scores.size() + 1, entry.getValue(), entry.getKey()));
        }
        return new AGResponseHandle<List<Score>>(scores);
    }

    public void showLeaderboardOverlay(String leaderboardId)
    {
        mClient.startScreen("LEADERBOARD_OVERLAY", leaderboardId);
    }
}
