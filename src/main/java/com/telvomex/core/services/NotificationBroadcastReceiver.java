/*
 * On a broadcast, removes the app's notification channel on Android O and later, then cancels
 * every notification this app has posted.
 */
package com.telvomex.core.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, so the channel is deleted only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (notificationManager != null)
            {
                notificationManager.deleteNotificationChannel("inoutchannel");
            }
        }

        // Cancelling runs on every version, after any channel removal.
        if (notificationManager != null)
        {
            notificationManager.cancelAll();
        }
    }
}
