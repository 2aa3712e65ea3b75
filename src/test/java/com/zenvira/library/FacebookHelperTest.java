/*
 * Checks the Facebook helper inside CoreActivity, which is configured through the game.defines
 * system property that each test sets before building the activity. Results are read from
 * Robolectric's captured log: AppEventsLogger entries for activation and deactivation, and
 * CoreActivity's own lines, which the tests read when "log" is among the defines. The property is
 * cleared after each test so later activities start without it.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AppEventsLogger;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest
{
    private ActivityController<CoreActivity> controller;

    @Before
    public void clearParams()
    {
        // mParams is static, so clearing it before each build keeps one test's params out of the
        // next.
        CoreActivity.mParams.clear();
    }

    @After
    public void destroy()
    {
        System.clearProperty("game.defines");
        controller.pause().stop().destroy();
    }

    private void start(String defines)
    {
        // Set before setup, because the tests expect these defines to take effect during that
        // launch.
        System.setProperty("game.defines", defines);
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
    }

    private static List<String> logs(String tag)
    {
        List<String> lines = new ArrayList<String>();
        // Entries come back in the order they were logged, which the index checks below rely on.
        for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void resumeAndPauseReportActivationForTheAppId()
    {
        start("facebook,facebookId=42");
        controller.pause();
        List<String> events = logs(AppEventsLogger.TAG);
        // Setup resumes the activity and the pause deactivates it, giving exactly two entries,
        // both carrying the id 42 from the defines.
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("activateApp 42"));
        assertTrue(events.get(1), events.get(1).startsWith("deactivateApp 42"));
    }

    @Test
    public void theSessionSurvivesARecreate()
    {
        start("facebook,facebookId=42");
        Session session = Session.getActiveSession();
        assertNotNull(session);
        controller.recreate();
        // assertSame checks identity: after the recreate, the active session is the very same
        // object.
        assertSame(session, Session.getActiveSession());
    }

    @Test
    public void onlyTheSdksRequestCodesAreHandledByFacebook()
    {
        start("log,facebook,facebookId=42");
        // Only the SDK's authorize request code goes to FacebookHelper; code 7 does not, so
        // exactly one log line mentions it.
        controller.get().onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, null);
        controller.get().onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(1, logs("CoreActivity").stream().filter(l -> l.contains("handled by FacebookHelper")).count());
    }

    @Test
    public void withoutAnAppIdTheErrorIsLoggedAndTheActivityStillRuns()
    {
        start("log,facebook");
        controller.pause().resume();
        // Without facebookId the error is logged, and no activation event is reported even across
        // a pause and resume.
        assertTrue(logs("CoreActivity").contains("Java::initFacebook app id not specified in params"));
        assertTrue(logs(AppEventsLogger.TAG).isEmpty());
    }
}
