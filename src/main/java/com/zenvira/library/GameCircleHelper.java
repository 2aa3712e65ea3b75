/*
 * Adapts the Amazon GameCircle client to the GameService interface through one shared instance.
 * Feature and pop-up choices collect in mFeatures and mPopUps until initialize hands them to
 * AmazonGamesClient.initialize. The client arrives later in onServiceReady. From then on, each
 * leaderboard and achievement call checks both sign-in and the feature set that initialize used.
 * mPending counts initializations and score reloads still waiting for their callback, which busy
 * reports, while mUpdated flags a finished callback until updated reads it; fetched leaderboard
 * text is cached per board in mScores for getScores.
 */
package com.zenvira.library;

import android.app.Activity;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.leaderboards.Score;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//==========================================================================================================
// The Amazon GameCircle service "gamecircle": leaderboards and achievements. disablePopup, setLeaderboard
// and setAchievements choose what the next initialize asks for. GameCircle has no messages or turn-based
// matches here.
public class GameCircleHelper implements GameServices.GameService, AmazonGamesCallback
{
    private static final String TAG = GameCircleHelper.class.getSimpleName();

    /**
     * Created on the first sharedHelper call; that method is synchronized so two threads cannot
     * each build an instance.
     */
    private static GameCircleHelper mHelper = null;
    /**
     * Features the next initialize asks for; initialize replaces it with an empty set after each
     * call.
     */
    private EnumSet<AmazonGamesFeature> mFeatures = EnumSet.noneOf(AmazonGamesFeature.class);
    private boolean mPopUps = true;
    /**
     * Features the current client was initialized with. has() checks this set, not mFeatures, so a
     * setLeaderboard call made after initialize does not enable leaderboard calls until the next
     * initialize.
     */
    private EnumSet<AmazonGamesFeature> mClientFeatures = EnumSet.noneOf(AmazonGamesFeature.class);
    private AmazonGamesClient mClient = null;
    /**
     * Goes up by one per initialize and per reload sent, and down by one in onServiceReady and in
     * each reload's onComplete; for example, an initialize followed by a reload before the service
     * is ready leaves it at 2, and busy stays true until both callbacks run.
     */
    private int mPending = 0;
    /**
     * Set by onServiceReady and by a finished reload, cleared by updated().
     */
    private boolean mUpdated = false;
    /**
     * Board name to newline-separated "rank score alias" lines from that board's last completed
     * reload.
     */
    private final Map<String, String> mScores = new HashMap<String, String>();

    //------------------------------------------------------------------------------------------------------
    public static synchronized GameCircleHelper sharedHelper()
    {
        if(mHelper==null)
        {
            mHelper = new GameCircleHelper();
        }
        return mHelper;
    }

    //------------------------------------------------------------------------------------------------------
    public void disablePopup()
    {
        mPopUps = false;
    }

    //------------------------------------------------------------------------------------------------------
    public void setLeaderboard()
    {
        mFeatures.add(AmazonGamesFeature.Leaderboards);
    }

    //------------------------------------------------------------------------------------------------------
    public void setAchievements()
    {
        mFeatures.add(AmazonGamesFeature.Achievements);
    }

    //------------------------------------------------------------------------------------------------------
    public void initialize(Activity activity)
    {
        Log.d(TAG, "Java::initialize features=" + mFeatures + " popups=" + mPopUps);
        // Both fields now hold the same set object; the reset below assigns a new set instead of
        // clearing this one, so the features kept here and given to the client are not changed by
        // later setLeaderboard or setAchievements calls.
        mClientFeatures = mFeatures;
        // Counted before the call so busy is true until onServiceReady decrements it.
        mPending++;
        AmazonGamesClient.initialize(activity, this, mClientFeatures, mPopUps);
        // The choices are made again before the next initialize
        mFeatures = EnumSet.noneOf(AmazonGamesFeature.class);
        mPopUps = true;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void onServiceReady(AmazonGamesClient client)
    {
        Log.d(TAG, "Java::onServiceReady");
        mPending--;
        // Until this point available() is false and every feature method does nothing.
        mClient = client;
        mUpdated = true;
    }

    //------------------------------------------------------------------------------------------------------
    public void release()
    {
        // Dropping the client makes available() false and disables every feature call until
        // initialize brings a new client.
        AmazonGamesClient.release();
        mClient = null;
    }

    //------------------------------------------------------------------------------------------------------
    public void destroy()
    {
        // Like release, this clears mClient, so a later use needs a fresh initialize and
        // onServiceReady.
        AmazonGamesClient.shutdown();
        mClient = null;
    }

    //------------------------------------------------------------------------------------------------------
    private boolean has(AmazonGamesFeature feature)
    {
        // Both must hold: with only Achievements chosen at initialize, reload, getScores,
        // submitScore and showScores do nothing for a signed-in player.
        return authenticated() && mClientFeatures.contains(feature);
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean available()
    {
        return mClient!=null;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void login(boolean allowUI)
    {
        // Shows the sign-in page only when UI is allowed and the player is not signed in; before
        // onServiceReady this is a no-op.
        if(mClient!=null && allowUI && !authenticated())
        {
            mClient.showSignInPage();
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void logoff(boolean allowUI)
    {
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean authenticated()
    {
        return mClient!=null && mClient.getPlayerClient().isSignedIn();
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public String getUser()
    {
        // Gives an empty string, not null, when no player is signed in; getUserId below does the
        // same.
        return authenticated() ? mClient.getPlayerClient().getLocalPlayer().getAlias() : "";
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public String getUserId()
    {
        return authenticated() ? mClient.getPlayerClient().getLocalPlayer().getPlayerId() : "";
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
        // Read-and-clear: after one callback, two calls return true and then false.
        boolean updated = mUpdated;
        mUpdated = false;
        return updated;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void reload(final String board)
    {
        if(has(AmazonGamesFeature.Leaderboards))
        {
            mPending++;
            // The callback keys the cache by the captured board name, so concurrent reloads of
            // different boards fill separate entries.
            mClient.getLeaderboardsClient().getScores(board).setCallback(new AGResponseCallback<List<Score>>()
            {
                @Override
                public void onComplete(List<Score> scores)
                {
                    StringBuilder lines = new StringBuilder();
                    // Each score becomes "rank value alias", joined by newlines with none at the
                    // end, for example "1 500 Ace\n2 420 Bee".
                    for(Score score : scores)
                    {
                        if(lines.length()>0)
                        {
                            lines.append('\n');
                        }
                        lines.append(score.getRank()).append(' ').append(score.getScoreValue()).append(' ').append(score.getPlayer().getAlias());
                    }
                    // Replaces any earlier text for the board; an empty score list stores "".
                    mScores.put(board, lines.toString());
                    mPending--;
                    mUpdated = true;
                }
            });
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public String getScores(String board)
    {
        // Gives "" both when leaderboards are unusable and when the board has never been reloaded.
        String scores = has(AmazonGamesFeature.Leaderboards) ? mScores.get(board) : null;
        return (scores==null) ? "" : scores;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void submitScore(String board, int score)
    {
        if(has(AmazonGamesFeature.Leaderboards))
        {
            // Sent without a callback, so it neither changes mPending nor sets mUpdated.
            mClient.getLeaderboardsClient().submitScore(board, score);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void showScores(String board)
    {
        if(has(AmazonGamesFeature.Leaderboards))
        {
            mClient.getLeaderboardsClient().showLeaderboardOverlay(board);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean canAward()
    {
        return has(AmazonGamesFeature.Achievements);
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void submitAward(String award)
    {
        if(canAward())
        {
            // Progress of 100 percent marks the achievement fully done in a single update.
            mClient.getAchievementsClient().updateProgress(award, 100.0f);
        }
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public void showAwards()
    {
        if(canAward())
        {
            mClient.getAchievementsClient().showAchievementsOverlay();
        }
    }

    //------------------------------------------------------------------------------------------------------
    // No messages or turn-based matches on GameCircle
    @Override public boolean canMessage() { return false; }
    @Override public void sendMessage(String uid, String appName, String title, String message, String image) {}
    @Override public boolean canMatch() { return false; }
    @Override public void newMatch() {}
    @Override public void findMatch() {}
    @Override public boolean haveMatch() { return false; }
    @Override public void setMatch(String data) {}
    @Override public String getMatch() { return ""; }
    @Override public int getMatchCount() { return 0; }
    @Override public void setupNotificationMatch() {}
    @Override public boolean haveTurnNotification() { return false; }
    @Override public void deleteTurnNotification() {}
    @Override public String getTurnDescription() { return ""; }
    @Override public String getNotificationId() { return ""; }
}
