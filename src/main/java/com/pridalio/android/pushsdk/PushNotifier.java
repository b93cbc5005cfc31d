/*
 * Turns push message data into a notification that opens the app's launcher activity carrying that
 * data. The second show makes sure the channel exists on Android 8 and later. It then takes a
 * fresh number from a shared counter and uses it both as the notification id and as the pending
 * intent's request code. This way earlier notifications are not replaced and do not take on a
 * later message's extras.
 */
package com.pridalio.android.pushsdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts a push message as a notification that opens the app. Each message gets its own
 * notification.
 */
final class PushNotifier {
    private static final String CHANNEL_ID = "pushsdk";
    /**
     * Starts at 1 in each process, and getAndIncrement gives each call its own number even across
     * threads.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private PushNotifier() {}

    /**
     * Shows the "title" and "body" of the data; opening it starts the launcher activity with the
     * data, for PushAnalytics.onOpened.
     */
    static void show(Context context, Bundle data) {
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        show(context, PushAnalytics.newIntentForOpenedEvent(launch, data), data.getString("title"), data.getString("body"));
    }

    static void show(Context context, Intent intent, String title, String content) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && null == manager.getNotificationChannel(CHANNEL_ID) ) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }

        final int id = nextId.getAndIncrement();
        // An icon of 0 means the app declares none, so the system's default app icon is used.
        final int icon = context.getApplicationInfo().icon;

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        manager.notify(id, builder.build());
    }
}
