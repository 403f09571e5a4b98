/*
 * Checks the return reminder MyNativeActivity schedules when it stops: the alarm time, the posted
 * notification and what a tap on it reports to the native side. It also checks the settings that
 * skip the reminder and the cancel that a later start performs. Alarms are read through
 * ShadowAlarmManager and notifications through the application's NotificationManager.
 */
package com.rensanex.foodrun;

import static com.rensanex.foodrun.MyNativeActivityTest.awaitCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
	/**
	 * The activities built here share this application, so their alarms and notifications show up
	 * through these two managers.
	 */
	private final Application application = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(application.getSystemService(AlarmManager.class));
	private final NotificationManager notifications = application.getSystemService(NotificationManager.class);

	@Test
	public void reminderSetOnStopIsPostedAndItsTapReportsToTheNativeSide() throws Exception {
		// With auto-schedule on, an alarm fires as the looper clock passes its time, so idleFor
		// below delivers it.
		ShadowAlarmManager.setAutoSchedule(true);
		ActivityController<MyNativeActivity> controller = Robolectric.buildActivity(MyNativeActivity.class).setup();
		controller.get().setNotification(true, "Come back", "The cat is hungry", 3600);
		// The alarm is only set at stop. The 3600 s delay becomes 3600000 ms after
		// elapsedRealtime.
		controller.pause().stop();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(SystemClock.elapsedRealtime() + 3600_000L, alarm.getTriggerAtMs());
		// The nonce is read from the scheduled intent so that the tap's report can be matched
		// against it.
		int nonce = shadowOf(alarm.operation).getSavedIntent().getIntExtra("nonce", 0);

		// Advancing a full hour fires the alarm, which posts notification 10 on the reminder
		// channel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
		Notification notification = shadowOf(notifications).getNotification(10);
		assertEquals("notifications_channel_id", notifications.getNotificationChannel(notification.getChannelId()).getId());
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The cat is hungry", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.hook, notification.getSmallIcon().getResId());
		Bitmap largeIcon = notification.extras.getParcelable(Notification.EXTRA_LARGE_ICON, Icon.class).getBitmap();
		assertEquals(Color.rgb(0, 128, 128), largeIcon.getPixel(0, 0)); // square_cat's teal

		// Thirty seconds later the tap creates the activity with that intent: 3600 + 30 = 3630 s
		// since scheduling and 30 s since the notification.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		notification.contentIntent.send();
		Intent tap = shadowOf(application).getNextStartedActivity();
		assertEquals(MyNativeActivity.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(MyNativeActivity.class, tap).create();
		awaitCall("on_intent(3630, 30, " + nonce + ")");
	}

	/**
	 * Disabled, empty title, null text and zero delay each schedule nothing. restart, start and
	 * resume bring the controller back to running before the next stop.
	 */
	@Test
	public void noReminderWhenDisabledBlankOrImmediateAndStartCancelsIt() {
		ActivityController<MyNativeActivity> controller = Robolectric.buildActivity(MyNativeActivity.class).setup();
		Object[][] skipped = {{false, "Come back", "Hungry", 60}, {true, "", "Hungry", 60}, {true, "Come back", null, 60}, {true, "Come back", "Hungry", 0}};
		for (Object[] settings : skipped) {
			controller.get().setNotification((Boolean) settings[0], (String) settings[1], (String) settings[2], (Integer) settings[3]);
			controller.pause().stop();
			assertTrue(alarms.getScheduledAlarms().isEmpty());
			controller.restart().start().resume();
		}

		// A bare intent and an intent with only a title and text post nothing; the intent saved in
		// a real alarm posts one.
		NotificationReceiver receiver = new NotificationReceiver();
		receiver.onReceive(application, new Intent());
		receiver.onReceive(application, new Intent().putExtra("title", "Come back").putExtra("text", "Hungry"));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		controller.get().setNotification(true, "Come back", "Hungry", 60);
		controller.pause().stop();
		receiver.onReceive(application, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		// Starting again cancels the pending alarm and removes the posted notification.
		controller.restart().start();
		assertNull(alarms.peekNextScheduledAlarm());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void delayPastTheIntLimitStaysAhead() {
		ActivityController<MyNativeActivity> controller = Robolectric.buildActivity(MyNativeActivity.class).setup();
		controller.get().setNotification(true, "Come back", "Hungry", Integer.MAX_VALUE);
		controller.pause().stop();
		// Multiplying by 1000L makes the product a long, 2147483647000 ms, so the trigger stays in
		// the future instead of wrapping negative as an int product would.
		assertEquals(SystemClock.elapsedRealtime() + Integer.MAX_VALUE * 1000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}
}
