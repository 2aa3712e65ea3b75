/*
 * Checks local notifications scheduled through CoreActivity: addNotification sets an alarm, and
 * firing that alarm delivers a broadcast that posts the notification. Robolectric's shadow
 * AlarmManager and NotificationManager record what was scheduled and shown, and fireAlarm() drives
 * the step between them. removeNotifications is expected to cancel pending alarms and clear shown
 * notifications together.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest
{
    private ActivityController<CoreActivity> controller;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void start()
    {
        CoreActivity.mParams.clear();
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
        alarms = shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void destroy()
    {
        controller.pause().stop().destroy();
    }

    private int fireAlarm() throws Exception
    {
        // Fires the earliest scheduled alarm and idles the main looper so its broadcast is
        // handled. It then returns the notificationID extra carried by the alarm's intent, or 0 if
        // that extra is absent.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("notificationID", 0);
    }

    @Test
    public void anAlarmPostsTheNotificationAndRemoveClearsAll() throws Exception
    {
        long now = System.currentTimeMillis();
        // The delay is in seconds, so 90 gives a trigger time 90000 ms ahead.
        CoreActivity.addNotification("Come back", "", 90);
        assertEquals(1, alarms.getScheduledAlarms().size());
        long at = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // The bounds bracket the call, because the trigger time is computed between the two clock
        // reads.
        assertTrue(at >= now + 90000 && at <= System.currentTimeMillis() + 90000);

        // The first notification gets id 1, and the next one fired gets 2.
        assertEquals(1, fireAlarm());
        Notification shown = notifications.getNotification(1);
        assertEquals("Zenvira Game", shown.extras.getString(Notification.EXTRA_TITLE));
        // The first argument becomes the notification text.
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        // Auto-cancel removes the notification when the user taps it.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Tapping the notification opens CoreActivity.
        assertEquals(CoreActivity.class.getName(), tap.getComponent().getClassName());

        CoreActivity.addNotification("Again", "", 60);
        assertEquals(2, fireAlarm());
        // Both notifications stay posted, since their ids differ.
        assertEquals(2, notifications.size());

        CoreActivity.addNotification("Later", "", 60);
        CoreActivity.addNotification("Soon", "", 30);
        // Two pending alarms coexist; removeNotifications cancels every scheduled alarm and clears
        // every shown notification.
        assertEquals(2, alarms.getScheduledAlarms().size());
        CoreActivity.removeNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());
    }
}
