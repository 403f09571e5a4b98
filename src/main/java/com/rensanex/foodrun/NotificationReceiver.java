/*
 * Schedules a reminder notification while the activity is in the background and reports how long
 * it took the user to open it. setNotification stores the configuration in static fields, onStop
 * sets an alarm that carries title, text, schedule time and a random nonce, and onStart cancels
 * both the alarm and any shown notifications. When the alarm fires, onReceive posts a notification
 * whose tap relaunches the activity with schedule time, notify time and nonce. The activity's
 * onCreate hands that intent to onCreate here, which reports the elapsed seconds.
 */
package com.rensanex.foodrun;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;

import com.rensanex.common.VideoAdsJNI;

import java.util.Random;

public class NotificationReceiver extends BroadcastReceiver {
	
	/**
	 * Static fields live only in the process. The alarm intent carries its own title and text, so
	 * onReceive does not depend on them.
	 */
	private static boolean notificationEnabled = false;
	private static String notificationTitle = "";
	private static String notificationText = "";
	private static int notificationDelay = 0;
	
	private static void cancelAlarm(Context context) {
		PendingIntent pendingIntent = createAlarmIntent(context);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) return;
		alarmManager.cancel(pendingIntent);
	}
	
	private static void cancelNotifications(Context context) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) return;
		manager.cancelAll();
	}
	
	/**
	 * Same component and request code 0 each time, and extras do not take part in PendingIntent
	 * matching, so cancelAlarm finds the scheduled alarm. FLAG_UPDATE_CURRENT replaces the extras
	 * of an existing one.
	 */
	private static PendingIntent createAlarmIntent(Context context) {
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra("title", notificationTitle);
		intent.putExtra("text", notificationText);
		// Uses elapsed realtime, which matches the alarm clock type and keeps counting through
		// deep sleep.
		intent.putExtra("scheduled", SystemClock.elapsedRealtime());
		intent.putExtra("nonce", new Random().nextInt());
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}

	private static boolean isBlank(String s) {
		return s == null || s.isEmpty();
	}

	public static void onCreate(Intent intent) {
		if (intent == null) return;
		final long now = SystemClock.elapsedRealtime();
		long scheduled = intent.getLongExtra("scheduled", 0);
		long notified = intent.getLongExtra("notified", 0);
		int nonce = intent.getIntExtra("nonce", 0);
		// Zero marks an extra that is missing, so only intents built by onReceive are reported.
		if (scheduled == 0 || notified == 0) return;
		// For example, scheduled at 100000 ms, notified at 3700000 ms and now at 3760000 ms give
		// 3660 seconds and 60 seconds.
		VideoAdsJNI.on_intent((int)((now - scheduled) / 1000), (int)((now - notified) / 1000), nonce);
	}
	
	public static void onStart(Context context) {
		cancelAlarm(context);
		cancelNotifications(context);
	}
	
	public static void onStop(Context context) {
		if (!notificationEnabled) return;
		// delay is in seconds. It is multiplied in long arithmetic, so any int delay stays positive.
		if (isBlank(notificationTitle) || isBlank(notificationText) || notificationDelay == 0) return;
		final PendingIntent pendingIntent = createAlarmIntent(context);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) return;
		// Below Android 12 the alarm is exact. From there on, set lets the system defer it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			alarmManager.setExact(
				AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + (notificationDelay * 1000L),
				pendingIntent
			);
		} else {
			alarmManager.set(
				AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + (notificationDelay * 1000L),
				pendingIntent
			);
		}
	}
	
	public static void setNotification(boolean enabled, String title, String text, int delay) {
		notificationEnabled = enabled;
		notificationTitle = title;
		notificationText = text;
		notificationDelay = delay;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String text = intent.getStringExtra("text");
		if (isBlank(title) || isBlank(text)) return;
		final long scheduled = intent.getLongExtra("scheduled", 0);
		final int nonce = intent.getIntExtra("nonce", 0);
		// Both extras are required, so broadcasts without them post nothing.
		if (!intent.hasExtra("scheduled") || !intent.hasExtra("nonce")) return;
		final Intent intentActivity = new Intent(context, MyNativeActivity.class);
		intentActivity.setFlags(
			Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_CLEAR_TASK
			);
		intentActivity.putExtra("scheduled", scheduled);
		intentActivity.putExtra("notified", SystemClock.elapsedRealtime());
		intentActivity.putExtra("nonce", nonce);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentActivity, flags);
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) return;
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			builder = new Notification.Builder(context);
		} else {
			NotificationChannel channel = new NotificationChannel("notifications_channel_id", "Notifications", NotificationManager.IMPORTANCE_HIGH);
			// Creating a channel that already exists has no effect, so repeating this on every
			// alarm is harmless.
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, "notifications_channel_id");
		}
		final Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.square_cat);
		Notification notification = builder.setContentTitle(title)
										.setContentText(text)
										.setSmallIcon(R.drawable.hook)
										.setLargeIcon(largeIcon)
										.setContentIntent(pendingIntent)
										.build();
		// A fixed ID, so a new reminder replaces the previous one instead of stacking.
		manager.notify(10, notification);
	}
}
