/*
 * Tests the Google Play Games side of CoreActivity under the "gplus" service name. A second
 * GoogleApiClient stands for another player's device: it connects once in setup so the games
 * server knows that player, then signs out until a test reconnects it. The activity is built with
 * gplus defines and then initApp("gameservices,gameMatchProtocol=2") runs. Most results arrive
 * only after the main looper is idled, which idle() does. signIn() adds a device Google account,
 * calls loginGame with UI allowed, and answers the started sign-in screen with that account's
 * name. The tests then cover scores, turn-based matches, achievements and sharing.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.plus.PlusShare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GPlusHelperTest
{
    private ActivityController<CoreActivity> controller;
    /**
     * The other player's client, kept for the whole test so it can submit scores, load matches and
     * take turns against the signed-in player.
     */
    private GoogleApiClient bob;

    @Before
    public void start()
    {
        // Another device's player, known to the games server
        bob = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication(), hint -> {}, result -> {})
                .setAccountName("bob@example.com").build();
        bob.connect();
        idle();
        // Signing out leaves this player known to the server without a live connection; tests call
        // connect again when they need it.
        Games.signOut(bob);

        CoreActivity.mParams.clear();
        System.setProperty("game.defines", "gplus,appStoreUrl=https://store/app");
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
        // gameMatchProtocol=2 shows up later as the variant of the match this activity creates.
        CoreActivity.initApp("gameservices,gameMatchProtocol=2");
        idle();
    }

    @After
    public void destroy()
    {
        // Logs off and clears the defines before teardown, so the next test does not start with
        // this test's sign-in or defines.
        CoreActivity.logoffGame("gplus", false);
        System.clearProperty("game.defines");
        controller.pause().stop().destroy();
    }

    private static void idle()
    {
        // Runs every task queued on the main looper, which is where the asynchronous results are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity activity()
    {
        return shadowOf(controller.get());
    }

    private void signIn()
    {
        // The account must exist before loginGame, because the sign-in answer below reads its name
        // back from the account manager.
        shadowOf(AccountManager.get(controller.get())).addAccount(new Account("ann@example.com", "com.google"));
        CoreActivity.loginGame("gplus", true);
        idle();
        // The sign-in screen answers with the device's Google account
        Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME,
                AccountManager.get(controller.get()).getAccountsByType("com.google")[0].name);
        // The sign-in request started by loginGame is answered with RESULT_OK and the picked
        // account name; sign-in completes once the looper runs.
        activity().receiveResult(activity().getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        idle();
    }

    @Test
    public void signInThenScoresLoadAsynchronouslyInRankOrder()
    {
        // With UI not allowed, loginGame neither signs in nor starts any activity.
        CoreActivity.loginGame("gplus", false);
        idle();
        assertFalse(CoreActivity.isGameAuthenticated("gplus"));
        assertNull(activity().getNextStartedActivity());

        signIn();
        assertTrue(CoreActivity.isGameAuthenticated("gplus"));
        // The user name is the part of the picked account name before the @.
        assertEquals("ann", CoreActivity.getGameUser("gplus"));
        // Reading the flag here clears what sign-in set, so the later true comes only from the
        // score load.
        CoreActivity.isGameUpdated("gplus");

        bob.connect();
        idle();
        Games.Leaderboards.submitScore(bob, "board", 50);
        CoreActivity.submitGameScore("gplus", "board", 70);
        CoreActivity.reloadGameScores("gplus", "board");
        // Right after reloadGameScores the service is busy and the board reads empty; the result
        // arrives only when the looper is idled.
        assertTrue(CoreActivity.isGameBusy("gplus"));
        assertEquals("", CoreActivity.getGameScores("gplus", "board"));
        idle();
        assertFalse(CoreActivity.isGameBusy("gplus"));
        assertTrue(CoreActivity.isGameUpdated("gplus"));
        assertFalse(CoreActivity.isGameUpdated("gplus"));
        // One line per entry, as rank, score and player, highest first: 70 ranks 1 and 50 ranks 2.
        assertEquals("1 70 ann\n2 50 bob", CoreActivity.getGameScores("gplus", "board"));
    }

    @Test
    public void aNewMatchTakesTurnsAndAnOpponentsTurnRaisesANotification()
    {
        signIn();
        bob.connect();
        idle();
        CoreActivity.newGameMatch("gplus");
        // The player-select screen is answered with the other player's id, which creates the match
        // once the looper runs.
        ShadowActivity.IntentForResult select = activity().getNextStartedActivityForResult();
        ArrayList<String> chosen = new ArrayList<String>(Arrays.asList(Games.Players.getCurrentPlayer(bob).getPlayerId()));
        activity().receiveResult(select.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Multiplayer.EXTRA_INVITATION_PLAYERS, chosen));
        idle();
        assertTrue(CoreActivity.haveGameMatch("gplus"));
        assertEquals(1, CoreActivity.getGameMatchCount("gplus"));
        assertEquals("Your turn against bob", CoreActivity.getGameTurnDescription("gplus"));

        // Setting match data ends the local turn and passes it to the opponent, as the turn
        // description then shows.
        CoreActivity.setGameMatch("gplus", "abc");
        idle();
        assertEquals("abc", CoreActivity.getGameMatch("gplus"));
        assertEquals("bob's turn against you", CoreActivity.getGameTurnDescription("gplus"));

        final List<TurnBasedMatch> seen = new ArrayList<TurnBasedMatch>();
        // Loads the match from the opponent's side to get its object and id.
        Games.TurnBasedMultiplayer.loadMatchesByStatus(bob).setResultCallback(seen::addAll);
        idle();
        TurnBasedMatch match = seen.get(0);
        assertEquals(2, match.getVariant());
        assertFalse(CoreActivity.haveGameTurnNotification("gplus"));
        // The opponent plays "xyz" and passes the turn to the local player's id, which raises a
        // turn notification for that match and replaces the local match data.
        Games.TurnBasedMultiplayer.takeTurn(bob, match.getMatchId(), "xyz".getBytes(), CoreActivity.getGameUserId("gplus"));
        idle();
        assertTrue(CoreActivity.haveGameTurnNotification("gplus"));
        assertEquals(match.getMatchId(), CoreActivity.getGameNotificationId("gplus"));
        assertEquals("xyz", CoreActivity.getGameMatch("gplus"));
        CoreActivity.deleteGameTurnNotification("gplus");
        assertFalse(CoreActivity.haveGameTurnNotification("gplus"));
    }

    @Test
    public void awardsMessagesAndAvailabilityReachTheService()
    {
        // With both the Google+ app and Play services packages installed, gplus reports available;
        // an unknown service name reports false.
        for(String installed : new String[]{PlusShare.PLUS_PACKAGE, "com.google.android.gms"})
        {
            PackageInfo app = new PackageInfo();
            app.packageName = installed;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
        assertTrue(CoreActivity.isGameAvailable("gplus"));
        assertFalse(CoreActivity.isGameAvailable("nope"));
        // Messaging stays off until sign-in.
        assertFalse(CoreActivity.canGameMessage("gplus"));
        signIn();

        CoreActivity.submitGameAward("gplus", "first_win");
        // The award reaches the games server as an "unlock" entry in its log.
        assertTrue(ShadowLog.getLogsForTag(GamesServer.TAG).get(0).msg.startsWith("unlock first_win"));
        CoreActivity.showGameAwards("gplus");
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", activity().getNextStartedActivityForResult().intent.getAction());

        assertTrue(CoreActivity.canGameMessage("gplus"));
        // The message goes out as an intent to the Google+ app carrying the recipient list, the
        // text, and the appStoreUrl from the defines as content URL; the title and the empty last
        // argument are not checked.
        CoreActivity.sendGameMessage("gplus", "player7", "Play with me", "Title", "");
        Intent share = activity().getNextStartedActivity();
        assertEquals(PlusShare.PLUS_PACKAGE, share.getPackage());
        assertEquals(Arrays.asList("player7"), share.getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_IDS));
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("https://store/app"), share.getParcelableExtra(PlusShare.EXTRA_CONTENT_URL));
    }
}
