/*
 * Checks the local notification plugin as the Unity game activity runs it. `SendLocalNotification`
 * schedules a wake-up alarm carrying the title and text. Firing that alarm posts the notification
 * on its channel with the "push_icon" drawable. A second send with the same id replaces the alarm,
 * and `CancelLocalNotification` removes it.
 */
package com.lanralor.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.milevo.hsp.unity.HspUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	/**
	 * Application context of the Unity activity; the alarm and notification managers are taken
	 * from it.
	 */
	private Context context;
	private ShadowAlarmManager alarms;

	@Before
	public void startUnity() {
		// `setup()` drives the activity through create, start and resume before the plugin is
		// called.
		context = Robolectric.buildActivity(HspUnityActivity.class).setup().get().getApplicationContext();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void alarmPostsTheNotificationWithItsTitleAndText() {
		LocalNotification.SendLocalNotification(7, "Energy", "Your energy is full", 60);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
		// Sent with 60 seconds, so the trigger is at least one minute after the call. The 59000 ms
		// bound leaves a second for the time between the call and this check.
		assertTrue(scheduled.get(0).getTriggerAtMs() >= System.currentTimeMillis() + 59000);

		alarms.fireAlarm(scheduled.get(0));
		// The fired alarm's broadcast is handled on the main looper, so the notification exists
		// only after this idle.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel id is checked exactly as the code registers it.
		assertNotNull(manager.getNotificationChannel("com.lanralor.localnotifiation.NOTIFICATION_CHANNEL_ID"));
		Notification notification = shadowOf(manager).getNotification(7);
		assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
		int pushIcon = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
		// Zero would mean the app has no "push_icon" drawable; the notification's small icon must
		// be that resource.
		assertTrue(pushIcon != 0);
		assertEquals(pushIcon, notification.getSmallIcon().getResId());
	}

	@Test
	public void sameIdReplacesTheAlarmAndCancelRemovesIt() {
		LocalNotification.SendLocalNotification(3, "First", "one", 30);
		LocalNotification.SendLocalNotification(3, "Second", "two", 90);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Both sends used id 3, so the second alarm takes the first's place rather than adding
		// one.
		assertEquals(1, scheduled.size());
		// The title travels in the alarm's saved intent under "NOTIFICATION_TITLE", so the second
		// send's title shows which alarm survived.
		assertEquals("Second", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("NOTIFICATION_TITLE"));

		LocalNotification.CancelLocalNotification(3);
		// Cancelling by the same id leaves no alarm scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
