/*
 * Wraps one Google API client for Play Games behind the GameServices.GameService calls that the
 * game polls. connect and the result wrapper raise a pending count, and the connection and result
 * callbacks lower it. Each result fills cached state, such as scores per board, the current match,
 * the match count or the last notified match, before the update flag is set. Screens are opened
 * under the RC_ codes, and handleOnActivityResult routes their answers back into sign-in, match
 * creation or match loading.
 */
package com.zenvira.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//==========================================================================================================
// The Google Play Games service "gplus": sign-in, leaderboards, achievements, Google+ messages and
// turn-based matches. Results come back asynchronously: busy() while a request is out, updated() once
// after a result arrived.
public class GPlusHelper implements GameServices.GameService, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnTurnBasedMatchUpdateReceivedListener
{
    private static final String TAG = GPlusHelper.class.getSimpleName();
    /**
     * setMatch and getMatch use this charset to turn match data into bytes and back.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Request codes for the sign-in resolution, the opponent picker, the match inbox, and the
     * leaderboard and achievement screens. handleOnActivityResult claims exactly these four.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SELECT_PLAYERS = 9002;
    private static final int RC_INBOX = 9003;
    private static final int RC_SCREEN = 9004;
    /**
     * Number of top scores that reload fetches for each board.
     */
    private static final int MAX_SCORES = 25;
    /**
     * Upper bound on opponents offered by the picker in newMatch, whose lower bound is 1.
     */
    private static final int MAX_OPPONENTS = 7;

    // Set by CoreActivity
    public static String storeUrl = null;
    public static int thumbnailSize = 64;
    public static int photoSize = 512;
    /**
     * Stored as the variant of each match created here.
     */
    private static int mProtocolVersion = 1;

    private static GPlusHelper mHelper = null;
    private Activity mActivity = null;
    private GoogleApiClient mClient = null;
    /**
     * Whether a failed connection may show the resolution screen. login sets it, and the silent
     * reconnect in handleOnStart clears it.
     */
    private boolean mAllowUI = false;
    /**
     * Counts outstanding connects and requests, and busy() is true while it is above zero.
     */
    private int mPending = 0;
    private boolean mUpdated = false;
    /**
     * Maps each board id to the text that reload built for it.
     */
    private final Map<String, String> mScores = new HashMap<String, String>();
    private TurnBasedMatch mMatch = null;
    /**
     * Size of the last list loaded by refreshMatchCount.
     */
    private int mMatchCount = 0;
    /**
     * Id of the last match reported by the update listener. It is kept until
     * deleteTurnNotification or logoff clears it.
     */
    private String mNotificationId = null;

    //------------------------------------------------------------------------------------------------------
    public static synchronized GPlusHelper sharedHelper()
    {
        if(mHelper==null)
        {
            mHelper = new GPlusHelper();
        }
        return mHelper;
    }

    //------------------------------------------------------------------------------------------------------
    public static void setProtocolVersion(int version)
    {
        mProtocolVersion = version;
    }

    //------------------------------------------------------------------------------------------------------
    public void setup(Activity activity)
    {
        mActivity = activity;
        // The builder gets this object as both the connection callback and the failure callback.
        mClient = new GoogleApiClient.Builder(activity, this, this).build();
    }

    //------------------------------------------------------------------------------------------------------
    private void connect(String accountName)
    {
        if(accountName!=null)
        {
            // A chosen account replaces the client with one bound to that account, and without one
            // the existing client is reused.
            mClient = new GoogleApiClient.Builder(mActivity, this, this).setAccountName(accountName).build();
        }
        // onConnected or onConnectionFailed lowers this count again.
        mPending++;
        mClient.connect();
    }

    //------------------------------------------------------------------------------------------------------
    // Counts a request until its result arrives, then marks the update
    private <R> ResultCallback<R> result(final ResultCallback<R> callback)
    {
        // The count rises when the wrapper is built, so it must be built once per request. The
        // wrapped callback runs before the flag is set, so its state is already in place when
        // updated() reports true.
        mPending++;
        return new ResultCallback<R>()
        {
            @Override
            public void onResult(R result)
            {
                mPending--;
                callback.onResult(result);
                mUpdated = true;
            }
        };
    }

    //------------------------------------------------------------------------------------------------------
    private void refreshMatchCount()
    {
        // Through result, this raises the pending count until the match list arrives.
        Games.TurnBasedMultiplayer.loadMatchesByStatus(mClient).setResultCallback(result(new ResultCallback<List<TurnBasedMatch>>()
        {
            @Override
            public void onResult(List<TurnBasedMatch> matches)
            {
                mMatchCount = matches.size();
            }
        }));
    }

    //------------------------------------------------------------------------------------------------------
    private final ResultCallback<TurnBasedMatch> mMatchResult = new ResultCallback<TurnBasedMatch>()
    {
        @Override
        public void onResult(TurnBasedMatch match)
        {
            // Creating a match, loading one and taking a turn all share this callback, so
            // whichever answers last becomes the current match.
            mMatch = match;
        }
    };

    //------------------------------------------------------------------------------------------------------
    @Override
    public void onConnected(Bundle connectionHint)
    {
        Log.d(TAG, "Java::onConnected " + getUser());
        // Ends the count raised by connect. refreshMatchCount then raises it again until the match
        // list arrives.
        mPending--;
        mUpdated = true;
        // Registered on each connect, so match updates for this player reach
        // onTurnBasedMatchReceived.
        Games.TurnBasedMultiplayer.registerMatchUpdateListener(mClient, this);
        refreshMatchCount();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Log.d(TAG, "Java::onConnectionFailed " + result.getErrorCode() + " allowUI=" + mAllowUI);
        mPending--;
        // Without UI, or with no resolution, the failure is only logged: busy() drops and
        // authenticated() stays false. Otherwise the resolution screen's answer comes back under
        // RC_SIGN_IN.
        if(mAllowUI && result.hasResolution())
        {
            result.startResolutionForResult(mActivity, RC_SIGN_IN);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch match)
    {
        Log.d(TAG, "Java::onTurnBasedMatchReceived " + match.getMatchId());
        // Every received match becomes the pending notification, including the match already being
        // played.
        mNotificationId = match.getMatchId();
        // Only an update to the current match replaces it, so an update to another match does not
        // switch the current one.
        if(mMatch!=null && mMatch.getMatchId().equals(match.getMatchId()))
        {
            mMatch = match;
        }
        mUpdated = true;
        refreshMatchCount();
    }

    //------------------------------------------------------------------------------------------------------
    public void handleOnStart(Activity activity)
    {
        // The activity is refreshed here because later screens are started from it.
        mActivity = activity;
        // Reconnects a player who signed in before, without showing the sign-in screen
        if(mClient!=null && !mClient.isConnected())
        {
            // This reconnect is silent, so a failure that needs the user leaves the player signed
            // out instead of showing a screen.
            mAllowUI = false;
            connect(null);
        }
    }

    //------------------------------------------------------------------------------------------------------
    public void handleOnStop()
    {
        if(mClient!=null)
        {
            // The pending count is not changed here.
            mClient.disconnect();
        }
    }

    //------------------------------------------------------------------------------------------------------
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled screen, or one that returns no data, makes every case below skip its work
        // but still claim its code.
        boolean ok = (resultCode==Activity.RESULT_OK && data!=null);
        switch(requestCode)
        {
            case RC_SIGN_IN:
                if(ok)
                {
                    // Connects with the account chosen on the resolution screen.
                    connect(data.getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME));
                }
                return true;
            case RC_SELECT_PLAYERS:
                if(ok && authenticated())
                {
                    // The picked player ids are invited and the protocol version becomes the match
                    // variant. The new match arrives through mMatchResult.
                    TurnBasedMatchConfig config = TurnBasedMatchConfig.builder()
                            .addInvitedPlayers(data.getStringArrayListExtra(Multiplayer.EXTRA_INVITATION_PLAYERS))
                            .setVariant(mProtocolVersion)
                            .build();
                    Games.TurnBasedMultiplayer.createMatch(mClient, config).setResultCallback(result(mMatchResult));
                    // Started alongside the creation request, so the two results can arrive in
                    // either order.
                    refreshMatchCount();
                }
                return true;
            case RC_INBOX:
                if(ok && authenticated())
                {
                    // Loads the match the player picked in the inbox.
                    loadMatch(data.getStringExtra(Multiplayer.EXTRA_TURN_BASED_MATCH));
                }
                return true;
            case RC_SCREEN:
                // Leaderboard and achievement screens need no follow-up.
                return true;
            default:
                // Any other code is left for other handlers.
                return false;
        }
    }

    //------------------------------------------------------------------------------------------------------
    private void loadMatch(String matchId)
    {
        // Used both for inbox picks and for notifications, and the loaded match replaces the
        // current one.
        Games.TurnBasedMultiplayer.loadMatch(mClient, matchId).setResultCallback(result(mMatchResult));
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean available()
    {
        // False until setup or handleOnStart has given an activity. After that, it is whether Play
        // services report SUCCESS.
        return mActivity!=null && GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity)==ConnectionResult.SUCCESS;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void login(boolean allowUI)
    {
        // Does nothing when already connected, so allowUI keeps its earlier value.
        if(mClient!=null && !mClient.isConnected())
        {
            mAllowUI = allowUI;
            connect(null);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void logoff(boolean allowUI)
    {
        // Signing out needs a connected client. The cached state below is cleared either way, so
        // getMatch, getScores and getMatchCount read as empty after logoff.
        if(authenticated())
        {
            Games.signOut(mClient);
            mClient.disconnect();
        }
        mMatch = null;
        mNotificationId = null;
        mScores.clear();
        mMatchCount = 0;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean authenticated()
    {
        return mClient!=null && mClient.isConnected();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public String getUser()
    {
        // Empty when signed out, so callers always get a string.
        return authenticated() ? Games.Players.getCurrentPlayer(mClient).getDisplayName() : "";
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public String getUserId()
    {
        return authenticated() ? Games.Players.getCurrentPlayer(mClient).getPlayerId() : "";
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean busy()
    {
        return mPending>0;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean updated()
    {
        boolean updated = mUpdated;
        mUpdated = false;
        return updated;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void reload(final String board)
    {
        if(authenticated())
        {
            // Each answer replaces this board's cached text.
            Games.Leaderboards.loadTopScores(mClient, board, MAX_SCORES).setResultCallback(result(new ResultCallback<List<LeaderboardScore>>()
            {
                @Override
                public void onResult(List<LeaderboardScore> scores)
                {
                    StringBuilder lines = new StringBuilder();
                    for(LeaderboardScore score : scores)
                    {
                        if(lines.length()>0)
                        {
                            lines.append('\n');
                        }
                        // One line per entry, holding rank, raw score and display name separated
                        // by spaces, such as "1 1200 Player" followed by "2 950 Other". An empty
                        // list stores an empty string.
                        lines.append(score.getRank()).append(' ').append(score.getRawScore()).append(' ').append(score.getScoreHolderDisplayName());
                    }
                    mScores.put(board, lines.toString());
                }
            }));
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public String getScores(String board)
    {
        String scores = mScores.get(board);
        // Empty until a reload for this board has answered.
        return (scores==null) ? "" : scores;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void submitScore(String board, int score)
    {
        if(authenticated())
        {
            // Not counted as pending, so busy() and updated() do not reflect it.
            Games.Leaderboards.submitScore(mClient, board, score);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void showScores(String board)
    {
        if(authenticated())
        {
            // A null or empty board opens the list of all leaderboards, and any other value opens
            // that one board.
            mActivity.startActivityForResult((board==null || board.length()==0) ? Games.Leaderboards.getAllLeaderboardsIntent(mClient)
                    : Games.Leaderboards.getLeaderboardIntent(mClient, board), RC_SCREEN);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean canMessage()
    {
        if(!authenticated())
        {
            return false;
        }
        try
        {
            // getPackageInfo throws NameNotFoundException when the Google+ app is not installed,
            // which gives false.
            mActivity.getPackageManager().getPackageInfo(PlusShare.PLUS_PACKAGE, 0);
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void sendMessage(String uid, String appName, String title, String message, String image)
    {
        if(canMessage())
        {
            // The image is a local file path, and null or empty sends no image.
            Uri imageUri = (image==null || image.length()==0) ? null : Uri.fromFile(new File(image));
            PlusShare.Builder share = new PlusShare.Builder(mActivity)
                    .setType("text/plain")
                    .setText(message)
                    .setRecipients(Collections.singletonList(uid))
                    .setContentDeepLinkId(appName, title, message, imageUri);
            // When storeUrl is set, it is added as the post's content link.
            if(storeUrl!=null)
            {
                share.setContentUrl(Uri.parse(storeUrl));
            }
            // The share screen is opened with startActivity, so no result comes back and busy() is
            // unaffected.
            mActivity.startActivity(share.getIntent());
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean canAward()
    {
        return authenticated();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void submitAward(String award)
    {
        if(authenticated())
        {
            Games.Achievements.unlock(mClient, award);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void showAwards()
    {
        if(authenticated())
        {
            mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mClient), RC_SCREEN);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean canMatch()
    {
        return authenticated();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void newMatch()
    {
        if(authenticated())
        {
            // The picker allows 1 to 7 opponents, and its answer returns under RC_SELECT_PLAYERS.
            mActivity.startActivityForResult(Games.TurnBasedMultiplayer.getSelectOpponentsIntent(mClient, 1, MAX_OPPONENTS), RC_SELECT_PLAYERS);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void findMatch()
    {
        if(authenticated())
        {
            // The inbox answer returns under RC_INBOX, carrying the chosen match.
            mActivity.startActivityForResult(Games.TurnBasedMultiplayer.getInboxIntent(mClient), RC_INBOX);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean haveMatch()
    {
        return mMatch!=null;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void setMatch(String data)
    {
        if(mMatch!=null && authenticated())
        {
            // The turn passes to the next participant
            List<String> participants = mMatch.getParticipantIds();
            // Passes the turn to the participant after this player in the match's order, wrapping
            // around. With participants A, B, C and this player B, next is (1+1)%3 = 2, which is
            // C; as C it is (2+1)%3 = 0, which is A. If this player is not listed, indexOf gives
            // -1 and the turn goes to the first participant.
            int next = (participants.indexOf(getUserId()) + 1) % participants.size();
            // The updated match from the service replaces the current one through mMatchResult.
            Games.TurnBasedMultiplayer.takeTurn(mClient, mMatch.getMatchId(), data.getBytes(UTF8), participants.get(next))
                    .setResultCallback(result(mMatchResult));
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public String getMatch()
    {
        // Decodes the current match data as UTF-8, and no match or no data gives an empty string.
        return (mMatch==null || mMatch.getData()==null) ? "" : new String(mMatch.getData(), UTF8);
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public int getMatchCount()
    {
        // Last value loaded by refreshMatchCount, which runs on connect, on each received match
        // and on match creation.
        return mMatchCount;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void setupNotificationMatch()
    {
        if(mNotificationId!=null && authenticated())
        {
            // The last notified match becomes current once it loads, and the notification id stays
            // set until deleteTurnNotification.
            loadMatch(mNotificationId);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean haveTurnNotification()
    {
        return mNotificationId!=null;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void deleteTurnNotification()
    {
        mNotificationId = null;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public String getTurnDescription()
    {
        if(mMatch==null || !authenticated())
        {
            return "";
        }
        String me = getUserId();
        List<String> opponents = new ArrayList<String>();
        // Every participant other than this player is listed by display name, and the names are
        // joined with commas.
        for(String participant : mMatch.getParticipantIds())
        {
            if(!participant.equals(me))
            {
                opponents.add(mMatch.getParticipant(participant).getDisplayName());
            }
        }
        String against = String.join(", ", opponents);
        String pending = mMatch.getPendingParticipantId();
        // When this player is the pending participant, the text reads, for example, "Your turn
        // against P, Q". Otherwise the pending player is named as the one whose turn it is.
        if(me.equals(pending))
        {
            return "Your turn against " + against;
        }
        return mMatch.getParticipant(pending).getDisplayName() + "'s turn against you";
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public String getNotificationId()
    {
        // Returns an empty string rather than null when there is no notification.
        return (mNotificationId==null) ? "" : mNotificationId;
    }
}
