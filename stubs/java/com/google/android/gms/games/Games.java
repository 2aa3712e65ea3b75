// Stand-in for Google Play Games' Games APIs: each request goes to the in-memory games server as the
// signed-in player; the screens are intents for the Play Games app.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;

import java.util.List;

public final class Games
{
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final String EXTRA_MIN_PLAYERS = "com.google.android.gms.games.MIN_SELECTIONS";
    public static final String EXTRA_MAX_PLAYERS = "com.google.android.gms.games.MAX_SELECTIONS";

    public static final PlayersApi Players = new PlayersApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final TurnBasedMultiplayerApi TurnBasedMultiplayer = new TurnBasedMultiplayerApi();

    private static Player player(GoogleApiClient client)
    {
        if(!client.isConnected())
        {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client.getPlayer();
    }

    private static Intent screen(String name)
    {
        return new Intent("com.google.android.gms.games." + name);
    }

    public static void signOut(GoogleApiClient client)
    {
        GamesServer.get().signOut(player(client));
    }

    public static class PlayersApi
    {
        public Player getCurrentPlayer(GoogleApiClient client)
        {
            return player(client);
        }
    }

    public static class LeaderboardsApi
    {
        public void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
            GamesServer.get().submitScore(player(client), leaderboardId, score);
        }

        /**
         * Takes no time span or collection and answers a plain list; Play Games' loadTopScores
         * needs both and answers a LoadScoresResult.
         */
        public PendingResult<List<LeaderboardScore>> loadTopScores(GoogleApiClient client, String leaderboardId, int maxResults)
        {
            player(client);
            return new PendingResult<List<LeaderboardScore>>(GamesServer.get().loadTopScores(leaderboardId, maxResults));
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
        {
            return screen("VIEW_LEADERBOARD_SCORES").putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client)
        {
            return screen("VIEW_LEADERBOARDS");
        }
    }

    public static class AchievementsApi
    {
        public void unlock(GoogleApiClient client, String id)
        {
            GamesServer.get().unlockAchievement(player(client), id);
        }

        public Intent getAchievementsIntent(GoogleApiClient client)
        {
            return screen("VIEW_ACHIEVEMENTS");
        }
    }

    public static class TurnBasedMultiplayerApi
    {
        public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers)
        {
            return screen("SELECT_OPPONENTS").putExtra(EXTRA_MIN_PLAYERS, minPlayers).putExtra(EXTRA_MAX_PLAYERS, maxPlayers);
        }

        public Intent getInboxIntent(GoogleApiClient client)
        {
            return screen("SHOW_MULTIPLAYER_INBOX");
        }

        /**
         * The match comes back bare; Play Games wraps it in an InitiateMatchResult with a status.
         */
        public PendingResult<TurnBasedMatch> createMatch(GoogleApiClient client, TurnBasedMatchConfig config)
        {
            return new PendingResult<TurnBasedMatch>(GamesServer.get().createMatch(player(client), config));
        }

        public PendingResult<TurnBasedMatch> loadMatch(GoogleApiClient client, String matchId)
        {
            player(client);
            return new PendingResult<TurnBasedMatch>(GamesServer.get().loadMatch(matchId));
        }

        /**
         * Loads every match the player is in; Play Games' version takes the turn statuses to load
         * and answers a LoadMatchesResult.
         */
        public PendingResult<List<TurnBasedMatch>> loadMatchesByStatus(GoogleApiClient client)
        {
            return new PendingResult<List<TurnBasedMatch>>(GamesServer.get().loadMatches(player(client)));
        }

        /**
         * Answers the match itself; Play Games answers an UpdateMatchResult.
         */
        public PendingResult<TurnBasedMatch> takeTurn(GoogleApiClient client, String matchId, byte[] matchData, String pendingParticipantId)
        {
            return new PendingResult<TurnBasedMatch>(GamesServer.get().takeTurn(player(client), matchId, matchData, pendingParticipantId));
        }

        public void registerMatchUpdateListener(GoogleApiClient client, OnTurnBasedMatchUpdateReceivedListener listener)
        {
            GamesServer.get().registerMatchUpdateListener(player(client), listener);
        }
    }
}
