/*
 * Robolectric tests of CoreActivity's analytics: which tracker hits are logged before and after
 * initApp, how purchases turn into hits, and how uncaught exceptions are reported. Each test
 * starts from a fresh activity with the static tracker and parameters cleared. Hits are read back
 * as log messages under the tracker's tag.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void startWithoutTracker() throws Exception
    {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // The tracker is static and lives on between tests in one JVM, so it is reset by
        // reflection; otherwise the check that nothing is sent before initApp could fail.
        Field tracker = CoreActivity.class.getDeclaredField("mGATracker");
        tracker.setAccessible(true);
        tracker.set(null, null);
        // mParams is static too, so defines from an earlier test are cleared here.
        CoreActivity.mParams.clear();
        Robolectric.buildActivity(CoreActivity.class).setup();
    }

    @After
    public void restoreHandler()
    {
        // initApp with analytics installs an ExceptionReporter as the default handler, so the
        // previous handler is restored for the tests that follow.
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    private List<String> hits()
    {
        List<String> hits = new ArrayList<String>();
        // Messages come back in logging order, which the index checks below depend on.
        for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG))
        {
            hits.add(item.msg);
        }
        return hits;
    }

    @Test
    public void viewsAndEventsAreSentOnlyAfterInitApp()
    {
        CoreActivity.sendGAView("Menu");
        // Without a tracker, sendGAView logs nothing.
        assertTrue(hits().isEmpty());

        assertTrue(CoreActivity.initApp("analytics,analyticsId=UA-1-1"));
        CoreActivity.sendGAView("Menu");
        CoreActivity.sendGAEvent("level", "won", "one", 3);
        List<String> hits = hits();
        assertEquals(2, hits.size());
        assertTrue(hits.get(0), hits.get(0).matches("hit tid=UA-1-1 cd=Menu .*&t=screenview.*"));
        // Event fields follow the call's arguments: ec is the category, ea the action, el the
        // label and ev the value 3.
        assertTrue(hits.get(1), hits.get(1).matches("hit tid=UA-1-1 .*&ea=won &ec=level &el=one &ev=3 &t=event"));
    }

    @Test
    public void purchasesSendATransactionAndAnItemAffiliatedToTheStore()
    {
        CoreActivity.initApp("analytics,analyticsId=UA-1-1");
        CoreActivity.sendGAMarketPurchase("gems", "t1", "sku1", "Gems", 0.99);
        // A later initApp that sets the store changes the affiliation of later transactions only;
        // the first purchase was sent with "iap".
        CoreActivity.initApp("store=amazon");
        CoreActivity.sendGAMarketPurchase("gems", "t2", "sku1", "Gems", 0.99);
        List<String> hits = hits();
        // Each purchase gives two hits, a transaction and then an item, so two purchases give
        // four.
        assertEquals(4, hits.size());
        assertTrue(hits.get(0), hits.get(0).matches(".*&t=transaction &ta=iap &ti=t1 &tr=0.99 .*"));
        assertTrue(hits.get(1), hits.get(1).matches(".*&ic=sku1 &in=Gems &ip=0.99 &iq=1 &iv=gems &t=item &ti=t1"));
        assertTrue(hits.get(2), hits.get(2).contains("&ta=amazon"));
    }

    @Test
    public void uncaughtExceptionsAreReportedThenHandedOn()
    {
        final List<Throwable> handed = new ArrayList<Throwable>();
        // Set before initApp so the reporter installed there wraps this handler as the next one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
        CoreActivity.initApp("analytics,analyticsId=UA-1-1");
        Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(reporter instanceof ExceptionReporter);

        RuntimeException crash = new RuntimeException("boom");
        reporter.uncaughtException(Thread.currentThread(), crash);
        assertTrue(hits().get(0), hits().get(0).matches("hit tid=UA-1-1 .*&exd=.*boom &exf=1 &t=exception"));
        // After reporting, the same Throwable object is passed on to the wrapped handler.
        assertSame(crash, handed.get(0));
    }
}
