/*
 * Checks CoreActivity.gps, a command-string entry point that returns a float, against
 * Robolectric's shadow LocationManager. Fine location permission is granted before the activity
 * starts. One test feeds three GPS fixes along longitude 0 and expects their summed distance, then
 * resets it. The other turns every provider off and follows the resulting alert to the system
 * location settings screen.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest
{
    private ActivityController<CoreActivity> controller;
    private ShadowLocationManager locations;

    @Before
    public void start()
    {
        // Granted before setup so the activity holds the permission from its first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CoreActivity.mParams.clear();
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
        locations = shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void destroy()
    {
        controller.pause().stop().destroy();
    }

    /**
     * Builds a fix at the given latitude on longitude 0 with 1 m accuracy, stamped with the
     * current wall-clock and elapsed-realtime times.
     */
    private static Location at(double latitude)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0);
        location.setAccuracy(1);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void theDistanceAlongALineAddsUpUntilReset()
    {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        // The "device" command reports 1.0 when the location feature is present.
        assertEquals(1.0f, CoreActivity.gps("device"), 0.0f);
        // Before "start", "get" answers -1.0.
        assertEquals(-1.0f, CoreActivity.gps("get"), 0.0f);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CoreActivity.gps("start");
        // The two legs are 0.001 and 0.002 degrees of latitude, about 111 m and 222 m, so the
        // expected total is roughly 333 m.
        float expected = at(0).distanceTo(at(0.001)) + at(0.001).distanceTo(at(0.003));
        for(double latitude : new double[]{0, 0.001, 0.003})
        {
            locations.simulateLocation(at(latitude));
            // Two seconds of main-looper time after each fix lets that update be delivered before
            // the next one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // The 0.5 m tolerance allows for float rounding in the summed distance.
        assertEquals(expected, CoreActivity.gps("get"), 0.5f);

        CoreActivity.gps("reset");
        assertEquals(0.0f, CoreActivity.gps("get"), 0.0f);
    }

    @Test
    public void startingWithLocationOffShowsTheSettingsAlert()
    {
        // With both the GPS and network providers off, "start" shows an alert instead of tracking.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        CoreActivity.gps("start");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button and then idling the looper leads to the location source
        // settings screen being started.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}
