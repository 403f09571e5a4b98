/*
 * Runs a GameActivity that loads a native library and offers public methods for platform services:
 * install attribution, advertising ID, review prompts, links, e-mail, HTTP posts and local
 * notifications. Each lifecycle callback reports a step code to both the status reporter and
 * VideoAdsJNI, then forwards the event to ActivityCallbacks, which holds the four listeners
 * subscribed in the constructor. Blocking work such as the advertising ID lookup, referrer details
 * and HTTP runs on new threads, while WebView and review calls are posted to the UI thread.
 * Results go back through static VideoAdsJNI calls.
 */
package com.rensanex.foodrun;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.rensanex.common.ActivityCallbacks;
import com.rensanex.common.JavaAnalytics;
import com.rensanex.common.Status;
import com.rensanex.common.VideoAdsJNI;
import com.rensanex.unity.AdsListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.androidgamesdk.GameActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MyNativeActivity extends GameActivity {

	static {
		// Runs when the class is initialized, so the library is loaded before the constructor or
		// any lifecycle callback.
		System.loadLibrary("native-activity");
	}
	
	private String appName = "foodrun";
	private int appVersion = 98;
	/**
	 * Field initializers run in textual order, so appName and appVersion are already set when the
	 * status reporter is built from them.
	 */
	private Status statusReporter = new Status(this, appName, appVersion);
	public JavaAnalytics javaAnalytics = new JavaAnalytics();

	public AdsListener unityadslistener = new AdsListener();
	public com.rensanex.ironsource10.AdsListener ironsource10adslistener = new com.rensanex.ironsource10.AdsListener();
	public com.rensanex.appsflyer.AdsListener appsflyeradslistener = new com.rensanex.appsflyer.AdsListener();
	public com.rensanex.admob.AdsListener admobadslistener = new com.rensanex.admob.AdsListener();

	/**
	 * Receives onCreate, onStart, onResume, onPause, onStop, onDestroy and activity results, so
	 * every listener subscribed below sees them.
	 */
	private ActivityCallbacks activityCallbacks = new ActivityCallbacks();

	/**
	 * Stays null until the first attribute call and is never reset after endConnection, so
	 * attribution runs at most once per activity instance.
	 */
	private InstallReferrerClient installReferrerClient;

	private ReviewManager reviewManager;
	/**
	 * Set only when the review request succeeds, and request_review does nothing while it is null.
	 */
	private ReviewInfo reviewInfo;
	private Task<ReviewInfo> reviewRequestTask;
	/**
	 * Once it is assigned, request_review returns early, so the review flow launches at most once
	 * per instance.
	 */
	private Task<Void> reviewFlowTask;

	public MyNativeActivity() {
		super();

		activityCallbacks.subscribe(unityadslistener);
		activityCallbacks.subscribe(ironsource10adslistener);
		activityCallbacks.subscribe(appsflyeradslistener);
		activityCallbacks.subscribe(admobadslistener);
	}

	/**
	 * Called from every onResume, so each resume starts a new thread. The lookup goes through
	 * reflection off the UI thread, and any failure is swallowed, so in that case the native side
	 * gets no call. The application context keeps the thread from holding the activity.
	 */
	private void loadAdvertisingId() {
		final Context appContext = getApplicationContext();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Class advertisingIdClientClass = AdvertisingIdClient.class;
					Method getAdvertisingIdInfo = advertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
					Object advertisingIdInfo = getAdvertisingIdInfo.invoke(null, appContext);
					Class advertisingIdInfoClass = AdvertisingIdClient.Info.class;
					Method getId = advertisingIdInfoClass.getMethod("getId");
					String id = (String)getId.invoke(advertisingIdInfo);
					Method isLimitAdTrackingEnabled = advertisingIdInfoClass.getMethod("isLimitAdTrackingEnabled");
					Boolean limited = (Boolean)isLimitAdTrackingEnabled.invoke(advertisingIdInfo);
					VideoAdsJNI.id(id, limited);
				}
				catch (Exception e)
				{
				}
			}
		}
		).start();
	}

	/**
	 * Returns quietly if the window or decor view is not ready yet. It is called again in onResume
	 * so the bars are hidden once more after returning to the activity, and a swipe only shows
	 * them briefly.
	 */
	private void hideSystemBars() {
		Window window = getWindow();
		if (window == null) return;
		View decorView = window.getDecorView();
		if (decorView == null) return;
		WindowCompat.setDecorFitsSystemWindows(window, false);
		WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
		insetsController.hide(WindowInsetsCompat.Type.systemBars());
		insetsController.setSystemBarsBehavior(
			WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
		);
	}

	/**
	 * Connection results arrive on a callback. Only OK reads the details, on a new thread, and
	 * every path through the setup callback ends the connection, including failures while reading.
	 * A disconnect is ignored and nothing retries.
	 */
	public void attribute() {
		if (installReferrerClient != null) return;
		installReferrerClient = InstallReferrerClient.newBuilder(this).build();
		installReferrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									ReferrerDetails details = installReferrerClient.getInstallReferrer();
									String referrerUrl = details.getInstallReferrer();
									long installBeginTime = details.getInstallBeginTimestampSeconds();
									long referrerClickTime = details.getReferrerClickTimestampSeconds();
									VideoAdsJNI.ref(referrerUrl, installBeginTime, referrerClickTime);
									installReferrerClient.endConnection();
								} catch (Exception e) {
									installReferrerClient.endConnection();
								}
							}
						}).start();
						break;
					default:
						installReferrerClient.endConnection();
						break;
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
			}
		});
	}

	public void email(String recipients, String subject, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		// The whole recipients string becomes one array element, so it is passed on as a single
		// address entry.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
			recipients
		});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// If no app can handle the chooser, the exception is swallowed and nothing happens.
		try {
			startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		}
	}

	/**
	 * Builds a throwaway WebView on the UI thread and brackets its construction with start and end
	 * reports to both the native side and the status reporter. The instance itself is not kept.
	 */
	public void initWebView() {
		final Activity activity = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VideoAdsJNI.wv_start();
				statusReporter.on_wv_start();
				new WebView(activity);
				statusReporter.on_wv_end();
				VideoAdsJNI.wv_end();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the subscribed listeners, and super is not called.
		activityCallbacks.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusReporter.on_lifecycle(0);
		VideoAdsJNI.on_lifecycle(0);
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Chains to the handler that was installed before, so the stack trace reaches native code
		// first and normal crash handling still follows.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				String trace = Log.getStackTraceString(e);
				VideoAdsJNI.crash(trace);
				defaultHandler.uncaughtException(t, e);
			}
		});
		hideSystemBars();
		activityCallbacks.onCreate(this);
		// Passes the launch intent so a start from a notification tap can be reported with its
		// timings.
		NotificationReceiver.onCreate(getIntent());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lifecycle steps are coded 0 in onCreate, 1 onStart, 2 onResume, 3 onPause, 4 onStop and
		// 5 onDestroy.
		statusReporter.on_lifecycle(5);
		VideoAdsJNI.on_lifecycle(5);
		activityCallbacks.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		statusReporter.on_lifecycle(3);
		VideoAdsJNI.on_lifecycle(3);
		activityCallbacks.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		statusReporter.on_lifecycle(2);
		VideoAdsJNI.on_lifecycle(2);
		hideSystemBars();
		activityCallbacks.onResume(this);
		loadAdvertisingId();
	}

	@Override
	public void onStart() {
		super.onStart();
		statusReporter.on_lifecycle(1);
		VideoAdsJNI.on_lifecycle(1);
		activityCallbacks.onStart(this);
		// Coming to the foreground cancels the pending reminder alarm and clears any shown
		// notifications.
		NotificationReceiver.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		statusReporter.on_lifecycle(4);
		VideoAdsJNI.on_lifecycle(4);
		activityCallbacks.onStop(this);
		// Going to the background schedules the reminder, if one is configured.
		NotificationReceiver.onStop(this);
	}

	@Override
	public void onTrimMemory(int level) {
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
			statusReporter.on_trim_memory(0);
		}
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
			statusReporter.on_trim_memory(1);
		}
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
			statusReporter.on_trim_memory(2);
		}
	}

	public void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Play links are sent to the store app first. If it is missing, the catch retries with any
		// handler, and when none takes the link, nothing happens.
		if (url.startsWith("http://play.google.com") || url.startsWith("https://play.google.com")) {
			intent.setPackage("com.android.vending");
		}
		if (url.startsWith("amzn://")) {
			// Store links in this scheme open in a separate task that is not kept in history.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setPackage(null);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
			}
		}
	}

	/**
	 * Sends the bytes in a fire-and-forget POST on a new thread with a fixed-length body and
	 * URL-encoded identifying headers, where X-id is the process ID. getResponseCode waits for the
	 * server to answer, but the response is dropped, and any exception, including a null message,
	 * is swallowed.
	 */
	public void postUrl(final String url, final byte[] message) {
		new Thread() {
			public void run() {
				try {
					final HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
					c.setDoOutput(true);
					c.setFixedLengthStreamingMode(message.length);
					c.setRequestProperty("X-app", URLEncoder.encode("" + appName, "UTF-8"));
					c.setRequestProperty("X-app-version", URLEncoder.encode("" + appVersion, "UTF-8"));
					c.setRequestProperty("X-id", URLEncoder.encode("" + Process.myPid(), "UTF-8"));
					c.setRequestProperty("X-model", URLEncoder.encode("" + Build.MODEL, "UTF-8"));
					c.setRequestProperty("X-sdk", URLEncoder.encode("" + Build.VERSION.SDK_INT, "UTF-8"));
					c.getOutputStream().write(message);
					c.connect();
					c.getResponseCode();
					c.disconnect();
				} catch (Exception e) {}
			}
		}.start();
	}

	/**
	 * Works like postUrl, but also returns up to 4096 bytes of the reply to native code with the
	 * caller's nonce passed back unchanged. If an exception stops the request earlier, no callback
	 * is made.
	 */
	public void postUrl_2(final String url, final byte[] message, final int nonce) {
		new Thread() {
			public void run() {
				try {
					final HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
					c.setDoOutput(true);
					c.setFixedLengthStreamingMode(message.length);
					c.setRequestProperty("X-app", URLEncoder.encode("" + appName, "UTF-8"));
					c.setRequestProperty("X-app-version", URLEncoder.encode("" + appVersion, "UTF-8"));
					c.setRequestProperty("X-id", URLEncoder.encode("" + Process.myPid(), "UTF-8"));
					c.setRequestProperty("X-model", URLEncoder.encode("" + Build.MODEL, "UTF-8"));
					c.setRequestProperty("X-sdk", URLEncoder.encode("" + Build.VERSION.SDK_INT, "UTF-8"));
					c.getOutputStream().write(message);
					c.connect();
					c.getResponseCode();
					byte[] buffer = new byte[4096];
					int len = 0;
					// Responses that are not successful make getInputStream throw, so the body is
					// read from the error stream instead. At most 4096 bytes are passed on.
					try {
						len = readBody(c.getInputStream(), buffer);
					} catch (Exception e) {
						// A null error stream makes readBody throw, which reaches the outer catch,
						// so r is not called.
						len = readBody(c.getErrorStream(), buffer);
					}
					VideoAdsJNI.r(buffer, len, nonce);
					c.disconnect();
				} catch (Exception e) {}
			}
		}.start();
	}

	/** Reads chunks until the buffer is full or the body ends, and returns the count, 0 when empty. */
	private static int readBody(InputStream in, byte[] buffer) throws IOException {
		int len = 0;
		int n;
		// For example, with a 4096-byte buffer, reads of 3000 and then 1096 bytes fill it and the
		// loop stops without reading further. A read that returns -1 or 0 also ends it.
		while (len < buffer.length && (n = in.read(buffer, len, buffer.length - len)) > 0) {
			len += n;
		}
		return len;
	}

	/**
	 * Runs once, because later calls see reviewManager set and return. The ReviewInfo arrives
	 * asynchronously and is stored only if the request succeeded.
	 */
	public void preload_review() {
		final Activity activity = this;
		runOnUiThread(new Runnable() {
			private void storeReviewInfo(Activity activity, Task<ReviewInfo> task) {
				if (task.isSuccessful()) {
					reviewInfo = task.getResult();
				}
			}

			@Override
			public void run() {
				if (reviewManager != null) return;
				reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(activity);
				reviewRequestTask = reviewManager.requestReviewFlow();
				reviewRequestTask.addOnCompleteListener(task -> storeReviewInfo(activity, task));
			}
		});
	}

	public void rate() {
		// Builds the store URI from the app's own package name.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent appstore = new Intent(Intent.ACTION_VIEW, uri);
		appstore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// Without a store app to take the link, nothing happens.
		try {
			startActivity(appstore);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Does nothing until preload_review has stored a ReviewInfo, and launches at most once. The
	 * completion handler ignores the outcome.
	 */
	public void request_review() {
		final Activity activity = this;
		runOnUiThread(new Runnable() {
			private void onReviewFlowComplete(Task<Void> task) {
			}

			@Override
			public void run() {
				if (reviewInfo == null) return;
				if (reviewFlowTask != null) return;
				reviewFlowTask = reviewManager.launchReviewFlow(activity, reviewInfo);
				reviewFlowTask.addOnCompleteListener(task -> onReviewFlowComplete(task));
			}
		});
	}
	
	public void set_hash(String hash) {
		statusReporter.set_hash(hash);
	}

	/**
	 * Only stores the values. They take effect at the next onStop.
	 */
	public void setNotification(boolean enabled, String title, String text, int delay) {
		NotificationReceiver.setNotification(enabled, title, text, delay);
	}
}
