// Stand-in for Amazon GameCircle (a game server and sign-in service that no registry serves): the
// client and its in-memory service. The player is the device's Amazon account; GameCircle's screens and
// sign-in page are intents for the Amazon app.
package com.amazon.ags.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.api.player.PlayerClient;

import java.util.EnumSet;

public class AmazonGamesClient
{
    public static final String ACCOUNT_TYPE = "com.amazon.account";

    private static AmazonGamesClient sClient;

    private final Activity mActivity;
    private final PlayerClient mPlayerClient;

    private AmazonGamesClient(Activity activity, Player player)
    {
        mActivity = activity;
        mPlayerClient = new PlayerClient(player);
    }

    /**
     * The features set is ignored here; GameCircle uses it to choose which of its services to
     * start.
     */
    public static void initialize(final Activity activity, final AmazonGamesCallback callback,
                                  EnumSet<AmazonGamesFeature> features, final boolean popUps)
    {
        Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        final Player player = (accounts.length == 0) ? null : Player.forAccount(accounts[0].name);
        // The client is always reported ready, even with no Amazon account; GameCircle can instead
        // call onServiceNotReady.
        new Handler(Looper.getMainLooper()).post(() ->
        {
            sClient = new AmazonGamesClient(activity, player);
            if(popUps && player != null)
            {
                Toast.makeText(activity, "Welcome back, " + player.getAlias(), Toast.LENGTH_SHORT).show();
            }
            callback.onServiceReady(sClient);
        });
    }

    public static void release()
    {
        sClient = null;
    }

    public static void shutdown()
    {
        sClient = null;
    }

    public void startScreen(String name, String leaderboardId)
    {
        mActivity.startActivity(new Intent("com.amazon.ags." + name).putExtra("leaderboardId", leaderboardId));
    }

    public void showSignInPage()
    {
        startScreen("SIGN_IN", null);
    }

    public PlayerClient getPlayerClient()
    {
        return mPlayerClient;
    }

    public LeaderboardsClient getLeaderboardsClient()
    {
        return new LeaderboardsClient(this, mPlayerClient.getLocalPlayer());
    }

    public AchievementsClient getAchievementsClient()
    {
        return new AchievementsClient(this, mPlayerClient.getLocalPlayer());
    }
}
