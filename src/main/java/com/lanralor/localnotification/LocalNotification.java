/*
 * Schedules and cancels one-shot alarms that later broadcast an intent to
 * LocalNotificationReceiver, carrying the notification id, title and text as extras. Both methods
 * take the application context from UnityPlayer.currentActivity, so they need a running Unity
 * activity. Both also build a broadcast PendingIntent with the id as request code and the same
 * receiver component, so a cancel finds what a send scheduled.
 */
package com.lanralor.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotification {
    private static final String TAG = LocalNotification.class.getSimpleName();

    /**
     * 로컬 통지를 예약
     * @param id 예약하기 위한 ID (AlarmManager 재지정할때 사용)
     * @param title 메시지의 제목
     * @param message 메시지
     * @param secAfter 통지일 때까지의 초 시간
     */
    public static void SendLocalNotification(int id, String title, String message, int secAfter) {
        Log.i(TAG, "SendLocalNotification id:"+id+" secAfter:"+secAfter);

        Context context = UnityPlayer.currentActivity.getApplicationContext();

        Intent notifyIntent = new Intent( context, LocalNotificationReceiver.class );
        notifyIntent.putExtra( "NOTIFICATION_ID", id );
        notifyIntent.putExtra( "NOTIFICATION_TITLE", title );
        notifyIntent.putExtra( "NOTIFICATION_TEXT", message );

        // 통지하는 시간을 계산합니다. 여기서는 지금으로부터 지정 시간 후에 통지했습니다
        Calendar cal = Calendar.getInstance();
        // The alarm time is the current wall-clock time plus secAfter seconds, so secAfter 60
        // fires one minute from now.
        cal.setTimeInMillis( System.currentTimeMillis() );
        Log.i(TAG,"now:"+cal.toString());
        cal.add( Calendar.SECOND, secAfter );
        Log.i(TAG,"alarm:"+cal.toString());

        // With FLAG_UPDATE_CURRENT, scheduling an id again reuses its PendingIntent with the new
        // title and text, and AlarmManager.set replaces the earlier alarm for it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast( context, id,notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent );
    }

    /**
     * 로컬 통지 취소
     * @param id 취소하는 식별자
     */
    public static void CancelLocalNotification(int id) {
        Log.i(TAG,"ClearLocalNotification:"+id);

        Context context = UnityPlayer.currentActivity.getApplicationContext();
        // Extras take no part in intent matching, so a bare intent with the same id and component
        // finds the one that was scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                id,
                new Intent(context, LocalNotificationReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        // Cancelling the PendingIntent as well as the alarm stops any later use of it.
        pendingIntent.cancel();
    }
}
