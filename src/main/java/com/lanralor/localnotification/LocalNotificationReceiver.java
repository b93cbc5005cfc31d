/*
 * Turns the alarm broadcast into a visible notification. It reads the id, title and text extras
 * that the scheduler added. Tapping the notification opens the app's launcher activity. On Android
 * O and later it first makes sure the notification channel exists, and then it posts under the
 * given id.
 */
package com.lanralor.localnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = LocalNotificationReceiver.class.getSimpleName();
    private static final String NOTIFICATION_CHANNEL_ID = "com.lanralor.localnotifiation.NOTIFICATION_CHANNEL_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "LocalNotificationReceiver.onReceive");

        // If the id extra is missing, the id falls back to 0 and shares a slot with any
        // notification posted as 0.
        Integer notificationId =  intent.getIntExtra("NOTIFICATION_ID", 0);
        String title =  intent.getStringExtra("NOTIFICATION_TITLE");
        String message =  intent.getStringExtra("NOTIFICATION_TEXT");

        // The small icon is looked up by name at runtime, and getIdentifier returns 0 when no
        // drawable called push_icon exists.
        int resourceId = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());

        Intent launchIntent =  context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the activity start from this non-activity context, and SINGLE_TOP and
        // RESET_TASK_IF_NEEDED bring an existing app task forward rather than stacking a new copy.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The notification id is the request code, so a new notification cancels and replaces only
        // the launch intent of one with the same id.
        PendingIntent pendingIntent = PendingIntent.getActivity( context, notificationId, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder( context, NOTIFICATION_CHANNEL_ID );
        builder.setSmallIcon(resourceId);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        // These defaults set sound, vibration and lights only before Android O, where the channel
        // settings take their place.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel is created only when it is absent, so changes to these settings later do
            // not reach devices that already have it.
            NotificationChannel channel = notificationManager.getNotificationChannel( NOTIFICATION_CHANNEL_ID );

            if(channel == null)
            {
                channel = new NotificationChannel( NOTIFICATION_CHANNEL_ID, "LocalNotifications", NotificationManager.IMPORTANCE_DEFAULT );

                channel.setDescription( "LocalNotification" );
                channel.enableLights( false );
                channel.enableVibration( true );
                notificationManager.createNotificationChannel( channel );
            }

        }

        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(notificationId, builder.build());
    }
}
