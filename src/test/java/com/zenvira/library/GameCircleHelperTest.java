/*
 * Tests CoreActivity's GameCircle service, enabled through game.defines and
 * initApp("gameservices"), with a device account of the GameCircle type added before each launch.
 * The service becomes available after the activity resumes and the looper runs, becomes
 * unavailable on pause, and comes back on resume with whatever account is then on the device.
 * Leaderboards and achievements are switched on by separate defines, and each test checks only the
 * one it sets.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.amazon.ags.api.AmazonGamesClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;

@RunWith(RobolectricTestRunner.class)
public class GameCircleHelperTest
{
    private ActivityController<CoreActivity> controller;
    private ShadowAccountManager accounts;

    @Before
    public void clearParams()
    {
        // mParams is static and is cleared so earlier tests' params don't leak in.
        CoreActivity.mParams.clear();
        // The account manager shadow belongs to the application, so accounts added through it are
        // seen by the activity.
        accounts = shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()));
    }

    @After
    public void destroy()
    {
        System.clearProperty("game.defines");
        controller.pause().stop().destroy();
    }

    private void start(String defines)
    {
        // Added before setup so a signed-in player already exists when the activity first resumes.
        accounts.addAccount(new Account("ann@example.com", AmazonGamesClient.ACCOUNT_TYPE));
        System.setProperty("game.defines", defines);
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
        CoreActivity.initApp("gameservices");
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readyAfterResumeScoresInRankOrderAndReleasedOnPause()
    {
        start("gamecircle,gamecircleLeaderboard");
        idle();
        assertTrue(CoreActivity.isGameAvailable("gamecircle"));
        // The ready event sets the updated flag once; the second read finds it cleared.
        assertTrue(CoreActivity.isGameUpdated("gamecircle"));
        assertFalse(CoreActivity.isGameUpdated("gamecircle"));
        assertEquals("ann", CoreActivity.getGameUser("gamecircle"));
        CoreActivity.submitGameScore("gamecircle", "board", 50);

        // Another player signs in on the device
        controller.pause();
        // Pausing makes the service unavailable until the next resume.
        assertFalse(CoreActivity.isGameAvailable("gamecircle"));
        accounts.removeAllAccounts();
        // Swapping the device account while paused makes the next resume sign in as the other
        // player.
        accounts.addAccount(new Account("bob@example.com", AmazonGamesClient.ACCOUNT_TYPE));
        controller.resume();
        idle();
        assertTrue(CoreActivity.isGameAvailable("gamecircle"));
        CoreActivity.submitGameScore("gamecircle", "board", 70);
        CoreActivity.reloadGameScores("gamecircle", "board");
        idle();
        // Scores from both players share one board, ranked highest first as rank, score and name.
        assertEquals("1 70 bob\n2 50 ann", CoreActivity.getGameScores("gamecircle", "board"));
        // With only the leaderboard define, awards and matches stay off.
        assertFalse(CoreActivity.canGameAward("gamecircle"));
        assertFalse(CoreActivity.canGameMatch("gamecircle"));
    }

    @Test
    public void achievementsOnlyWhenAskedFor()
    {
        start("gamecircle,gamecircleAchievements");
        idle();
        // With only achievements defined, awards are on but reloadGameScores starts nothing, so
        // the service never reports busy.
        assertTrue(CoreActivity.canGameAward("gamecircle"));
        CoreActivity.reloadGameScores("gamecircle", "board");
        assertFalse(CoreActivity.isGameBusy("gamecircle"));
    }
}
