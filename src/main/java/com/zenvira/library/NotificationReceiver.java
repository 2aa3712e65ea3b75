/*
 * Runs when a scheduled alarm broadcast arrives and builds a notification from the intent's
 * extras: the id, message text, optional sound and the app name used as the title. Tapping the
 * notification starts the app's launch activity and dismisses the notification.
 */
package com.zenvira.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

//==========================================================================================================
// Shows the local notification that CoreActivity.addNotification scheduled, when its alarm goes off.
public class NotificationReceiver extends BroadcastReceiver
{
    private static final String TAG = NotificationReceiver.class.getSimpleName();

    //------------------------------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing id extra gives 0, so such notifications all share one slot.
        int notificationID = intent.getIntExtra("notificationID", 0);
        String message = intent.getStringExtra("message");
        String sound = intent.getStringExtra("sound");
        String appName = intent.getStringExtra("appName");
        Log.d(TAG, "Java::onReceive id=" + notificationID + " message=" + message);

        // A tap opens the app
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Using the id as request code gives each notification its own pending intent;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, launch, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(appName)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // With a null or empty sound string no sound is set on the builder.
        if(sound!=null && sound.length()>0)
        {
            builder.setSound(Uri.parse(sound));
        }

        NotificationManager noteManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting an id that is already shown replaces that notification instead of adding a
        // second one.
        noteManager.notify(notificationID, builder.build());
    }
}
