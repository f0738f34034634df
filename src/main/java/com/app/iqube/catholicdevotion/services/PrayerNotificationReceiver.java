/*
 * Builds and posts one notification each time the alarm broadcast arrives. On Android O and later
 * it first registers a channel; tapping the notification opens LoginActivity.
 */
package com.app.iqube.catholicdevotion.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.activities.LoginActivity;

/**
 * Receives the daily prayer alarms that SettingsFrag sets and posts a prayer-time notification.
 * Its tap opens the app at the login screen, which forwards a logged-in user to the main screen.
 */
public class PrayerNotificationReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "prayer_reminders";
    /**
     * One fixed id, so a new reminder replaces an earlier one that is still showing instead of
     * stacking beside it.
     */
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder reuses the same
        // PendingIntent, updated in place.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        // From Android O every notification must name a channel; creating a channel that already
        // exists does not duplicate it, so this can run on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Prayer reminders", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto cancel removes the notification once it is tapped.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("It is time to pray")
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
