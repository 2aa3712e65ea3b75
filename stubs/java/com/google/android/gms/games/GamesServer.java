// Stand-in for Google Play Games' servers: one in-memory games server for the whole run. Players are
// made from the accounts that sign in; leaderboards keep each player's best score; achievement unlocks
// are written to the log; turn-based matches pass the turn between their participants, and an update
// made by one participant reaches the listeners of the others.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GamesServer
{
    public static final String TAG = "GamesServer";

    private static final GamesServer sServer = new GamesServer();

    private final Map<String, Player> mPlayersByAccount = new HashMap<String, Player>();
    private final Map<String, Player> mPlayersById = new HashMap<String, Player>();
    private final Map<String, Map<String, Long>> mBoards = new HashMap<String, Map<String, Long>>();
    private final Map<String, TurnBasedMatch> mMatches = new LinkedHashMap<String, TurnBasedMatch>();
    private final Map<String, OnTurnBasedMatchUpdateReceivedListener> mListeners = new HashMap<String, OnTurnBasedMatchUpdateReceivedListener>();
    private String mSignedInAccount;

    public static GamesServer get()
    {
        return sServer;
    }

    // The account that signed in last on this device, until it signs out
    public synchronized String getSignedInAccount()
    {
        return mSignedInAccount;
    }

    public synchronized Player signIn(String account)
    {
        Player player = mPlayersByAccount.get(account);
        if(player == null)
        {
            player = new Player("player" + (mPlayersByAccount.size() + 1), account.split("@")[0]);
            mPlayersByAccount.put(account, player);
            mPlayersById.put(player.getPlayerId(), player);
        }
        mSignedInAccount = account;
        return player;
    }

    synchronized void signOut(Player player)
    {
        mListeners.remove(player.getPlayerId());
        mSignedInAccount = null;
    }

    public synchronized Player findPlayer(String playerId)
    {
        return mPlayersById.get(playerId);
    }

    synchronized void submitScore(Player player, String board, long score)
    {
        Map<String, Long> scores = mBoards.get(board);
        if(scores == null)
        {
            scores = new HashMap<String, Long>();
            mBoards.put(board, scores);
        }
        Long best = scores.get(player.getPlayerId());
        // Higher always wins here; Play Games leaderboards can also be set so a lower score is
        // better.
        if(best == null || score > best)
        {
            scores.put(player.getPlayerId(), score);
        }
    }

    synchronized List<LeaderboardScore> loadTopScores(String board, int maxResults)
    {
        List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>();
        if(mBoards.containsKey(board))
        {
            entries.addAll(mBoards.get(board).entrySet());
        }
        Collections.sort(entries, (a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<LeaderboardScore> top = new ArrayList<LeaderboardScore>();
        for(int i=0; i<entries.size() && i<maxResults; i++)
        {
            Map.Entry<String, Long> entry = entries.get(i);
            top.add(new LeaderboardScore(i + 1, entry.getValue(), findPlayer(entry.getKey()).getDisplayName()));
        }
        return top;
    }

    synchronized void unlockAchievement(Player player, String achievementId)
    {
        Log.i(TAG, "unlock " + achievementId + " for " + player.getPlayerId());
    }

    synchronized TurnBasedMatch createMatch(Player player, TurnBasedMatchConfig config)
    {
        List<String> participants = new ArrayList<String>();
        participants.add(player.getPlayerId());
        participants.addAll(config.getInvitedPlayerIds());
        // Match ids count matches made in this process; Play Games assigns its own.
        TurnBasedMatch match = new TurnBasedMatch("match" + (mMatches.size() + 1), config.getVariant(),
                Collections.unmodifiableList(participants), player.getPlayerId(), null);
        mMatches.put(match.getMatchId(), match);
        return match;
    }

    synchronized TurnBasedMatch loadMatch(String matchId)
    {
        return mMatches.get(matchId);
    }

    synchronized List<TurnBasedMatch> loadMatches(Player player)
    {
        List<TurnBasedMatch> matches = new ArrayList<TurnBasedMatch>();
        for(TurnBasedMatch match : mMatches.values())
        {
            if(match.getParticipantIds().contains(player.getPlayerId()))
            {
                matches.add(match);
            }
        }
        return matches;
    }

    synchronized TurnBasedMatch takeTurn(Player player, String matchId, byte[] data, String pendingParticipantId)
    {
        TurnBasedMatch match = mMatches.get(matchId);
        if(match == null || !player.getPlayerId().equals(match.getPendingParticipantId()))
        {
            // A turn out of order leaves the match as it was with no error; Play Games fails such
            // a call with a status code.
            return match;
        }
        final TurnBasedMatch updated = new TurnBasedMatch(matchId, match.getVariant(), match.getParticipantIds(), pendingParticipantId, data);
        mMatches.put(matchId, updated);
        for(String participant : updated.getParticipantIds())
        {
            final OnTurnBasedMatchUpdateReceivedListener listener = mListeners.get(participant);
            if(listener != null && !participant.equals(player.getPlayerId()))
            {
                new Handler(Looper.getMainLooper()).post(() -> listener.onTurnBasedMatchReceived(updated));
            }
        }
        return updated;
    }

    synchronized void registerMatchUpdateListener(Player player, OnTurnBasedMatchUpdateReceivedListener listener)
    {
        mListeners.put(player.getPlayerId(), listener);
    }
}
