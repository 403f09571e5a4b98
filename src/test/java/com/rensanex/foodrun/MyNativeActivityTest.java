/*
 * Drives MyNativeActivity under Robolectric and checks what it passes to the native side, to its
 * status preferences and to the intents it starts. The shadowed native bridge appends each call,
 * rendered as a string such as "r(re:a, 4, 7)", to the shared calls list. The helpers poll or
 * filter that list, and await idles the main looper between polls so that posted work can land.
 * Most tests build an activity through launch, call one method and inspect the recorded calls, the
 * "foodrun" preferences or the next started intent. HTTP tests run against the local server built
 * by server.
 */
package com.rensanex.foodrun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.tasks.Task;
import com.rensanex.common.ActivityCallbacks;
import com.rensanex.common.ActivityObserver;
import com.rensanex.stubs.PlayStoreReferrerService;
import com.rensanex.stubs.ShadowVideoAdsJNI;
import com.sun.net.httpserver.HttpServer;

import review.ipc.ServiceProxyBase;
import review.ipc.ServiceStubBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * NotificationReceiverTest and RewardedAdsTest import the static helpers below, so the polling and
 * matching rules here hold in those tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNativeActivityTest {
	/**
	 * Shared by every test in the run, so it can still hold calls from earlier steps. It is read
	 * under its own lock because other threads append to it.
	 */
	static final List<String> calls = ShadowVideoAdsJNI.calls;

	/** Runs the main looper until a native call matches; background threads get up to 5 s. */
	static String await(Predicate<String> match) throws InterruptedException {
		// Each pass first idles the main looper so that callbacks posted there run. It then scans
		// the whole list, so a matching call recorded earlier also ends the wait.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (calls) {
				for (String call : calls) if (match.test(call)) return call;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no such native call in " + calls);
	}

	static void awaitCall(String call) throws InterruptedException {
		// Matches exact text, so the argument order and spacing must equal the bridge's rendering,
		// as in "ad_received(8, 5)".
		await(call::equals);
	}

	static List<String> callsStartingWith(String prefix) {
		synchronized (calls) {
			// Returns a copy taken under the lock and kept in recording order, so callers can
			// index it while other threads keep appending.
			return calls.stream().filter(call -> call.startsWith(prefix)).collect(Collectors.toList());
		}
	}

	/**
	 * getDeclaredField only looks at the owner's own class, so a field inherited from a superclass
	 * would throw NoSuchFieldException.
	 */
	static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * setup runs create, start, postCreate, resume and visible, so the work resume starts, such as
	 * the advertising-id report, is under way on return.
	 */
	static MyNativeActivity launch() {
		return Robolectric.buildActivity(MyNativeActivity.class).setup().get();
	}

	/**
	 * This is the preferences file Status writes; mode 0 is MODE_PRIVATE.
	 */
	private static SharedPreferences status() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("foodrun", 0);
	}

	/**
	 * The extra observer is subscribed by reflection before setup, so it sees every step from
	 * create on. Each entry it records pairs the stored lifecycle code with the latest native
	 * on_lifecycle call. Entries "0 on_lifecycle(0)" through "5 on_lifecycle(5)" show that both
	 * the status write and the native call come before the observers are called.
	 */
	@Test
	public void launchReachesStatusThenNativeSideThenListeners() throws Exception {
		ActivityController<MyNativeActivity> controller = Robolectric.buildActivity(MyNativeActivity.class);
		final List<String> seen = new ArrayList<>();
		((ActivityCallbacks) field(controller.get(), "activityCallbacks")).subscribe(new ActivityObserver() {
			void saw() {
				List<String> lifecycle = callsStartingWith("on_lifecycle");
				seen.add(status().getInt("lifecycle", -1) + " " + lifecycle.get(lifecycle.size() - 1));
			}
			@Override public void onCreate(Activity activity) { saw(); }
			@Override public void onStart(Activity activity) { saw(); }
			@Override public void onResume(Activity activity) { saw(); }
			@Override public void onPause(Activity activity) { saw(); }
			@Override public void onStop(Activity activity) { saw(); }
			@Override public void onDestroy(Activity activity) { saw(); }
		});
		// The collecting handler is installed before setup, so the handler the activity installs
		// during setup finds it as the previous one. The checks below show that a crash reaches
		// the native side as a stack trace and is still passed on to that handler.
		final List<Throwable> previous = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
		try {
			controller.setup();
			// After setup, neither system bar is among the requested visible types, and the bars
			// come back only transiently, on a swipe.
			MyNativeActivity activity = controller.get();
			assertEquals(0, activity.getWindow().getInsetsController().getRequestedVisibleTypes()
				& (WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()));
			assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
				new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView()).getSystemBarsBehavior());

			// The test calls the installed handler directly instead of throwing, so the test
			// thread keeps running.
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertTrue(callsStartingWith("crash(").get(0).contains("java.lang.RuntimeException: boom"));
			assertEquals(List.of(crash), previous);
		} finally {
			// The default handler is JVM-wide, so it is restored here to keep it from leaking into
			// later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		controller.pause().stop().destroy();
		assertEquals(List.of("0 on_lifecycle(0)", "1 on_lifecycle(1)", "2 on_lifecycle(2)",
			"3 on_lifecycle(3)", "4 on_lifecycle(4)", "5 on_lifecycle(5)"), seen);
		assertEquals(98, status().getInt("version", 0));
	}

	/**
	 * Only the running levels change the stored value: moderate maps to 0, low to 1 and critical
	 * to 2. UI_HIDDEN and COMPLETE leave the last value, 1, in place.
	 */
	@Test
	public void trimMemoryReportsOnlyTheRunningLevels() {
		MyNativeActivity activity = launch();
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
		assertEquals(0, status().getInt("trim_memory", -1));
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		assertEquals(2, status().getInt("trim_memory", -1));
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		assertEquals(1, status().getInt("trim_memory", -1));
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
		assertEquals(1, status().getInt("trim_memory", -1));
	}

	/**
	 * The mail intent is ACTION_SENDTO with a bare "mailto:" URI, with the recipient in a
	 * one-element array extra, and it is wrapped in a chooser.
	 */
	@Test
	public void emailOffersAChooserAroundAMailto() {
		MyNativeActivity activity = launch();
		activity.email("team@example.com", "Score", "I ran far");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertArrayEquals(new String[] {"team@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I ran far", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void initWebViewIsBracketedByStartAndEndReports() {
		MyNativeActivity activity = launch();
		activity.initWebView();
		assertEquals(List.of("wv_start()", "wv_end()"), callsStartingWith("wv_"));
		assertEquals("end", status().getString("webview", null));
	}

	/**
	 * By default Robolectric does not check that a target activity exists, so a Play link goes
	 * straight to the store package.
	 */
	@Test
	public void openUrlSendsPlayLinksToTheStoreAndFallsBackToAnyHandler() {
		MyNativeActivity activity = launch();
		String play = "https://play.google.com/store/apps/details?id=com.rensanex.foodrun";
		activity.openUrl(play);
		assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());

		// With activity checks on and only a browser registered for https, the store package is
		// not used, and the same URL is started with no package set.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.openUrl(play);
		Intent anyHandler = shadowOf(activity).getNextStartedActivity();
		assertEquals(play, anyHandler.getDataString());
		assertNull(anyHandler.getPackage());

		// With checks on and nothing registered for the amzn scheme, openUrl starts nothing and
		// does not throw.
		activity.openUrl("amzn://apps/android?p=com.rensanex.foodrun");
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity.getApplication()).checkActivities(false);
		activity.openUrl("amzn://apps/android?p=com.rensanex.foodrun");
		// The mask checks only these three flags and ignores any other flags on the intent.
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		assertEquals(flags, shadowOf(activity).getNextStartedActivity().getFlags() & flags);
	}

	/**
	 * The market URI names this app's package. Once checks are on and nothing handles market
	 * links, rate starts nothing.
	 */
	@Test
	public void rateOpensTheStorePageOfThisPackage() {
		MyNativeActivity activity = launch();
		activity.rate();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.rensanex.foodrun", store.getDataString());

		shadowOf(activity.getApplication()).checkActivities(true);
		activity.rate();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** A server on this machine's loopback: /fail answers 500, /empty nothing, anything else 200, echoing "re:" and then the body. */
	private static HttpServer server(CompletableFuture<Map<String, String>> request) throws Exception {
		// Port 0 lets the system pick a free port, which the tests read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Only headers starting with "X-" are kept, each as key=first value, sorted and joined
			// with spaces. "X-app-version=98" sorts before "X-app=foodrun" because '-' comes
			// before '='.
			request.complete(Map.of("method", exchange.getRequestMethod(), "body", body,
				"headers", exchange.getRequestHeaders().entrySet().stream().filter(h -> h.getKey().startsWith("X-"))
					.map(h -> h.getKey() + "=" + h.getValue().get(0)).sorted().collect(Collectors.joining(" "))));
			String path = exchange.getRequestURI().getPath();
			exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, 0);
			if (!path.equals("/empty")) {
				// The answer goes out in two chunks 100 ms apart, so a client that stopped after
				// its first read would get only "re:".
				exchange.getResponseBody().write("re:".getBytes(StandardCharsets.UTF_8));
				exchange.getResponseBody().flush();
				try { Thread.sleep(100); } catch (InterruptedException e) { }
				exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void postUrlPostsTheBytesWithTheAppHeaders() throws Exception {
		CompletableFuture<Map<String, String>> request = new CompletableFuture<>();
		HttpServer server = server(request);
		try {
			launch().postUrl("http://localhost:" + server.getAddress().getPort() + "/report", "scores".getBytes());
			Map<String, String> got = request.get(5, TimeUnit.SECONDS);
			assertEquals("POST", got.get("method"));
			assertEquals("scores", got.get("body"));
			assertEquals("X-app-version=98 X-app=foodrun X-id=" + Process.myPid() + " X-model=" + Build.MODEL
				+ " X-sdk=" + Build.VERSION.SDK_INT, got.get("headers"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * The nonce comes back as the last argument. The length counts the three "re:" bytes plus the
	 * body: "a" gives 4, "bc" gives 5 even from the 500 answer, and /empty gives an empty buffer
	 * with length 0.
	 */
	@Test
	public void postUrl2HandsTheAnswerOrErrorBodyToTheNativeSide() throws Exception {
		HttpServer server = server(new CompletableFuture<>());
		try {
			MyNativeActivity activity = launch();
			activity.postUrl_2("http://localhost:" + server.getAddress().getPort() + "/ok", "a".getBytes(), 7);
			awaitCall("r(re:a, 4, 7)");
			activity.postUrl_2("http://localhost:" + server.getAddress().getPort() + "/fail", "bc".getBytes(), 8);
			awaitCall("r(re:bc, 5, 8)");
			activity.postUrl_2("http://localhost:" + server.getAddress().getPort() + "/empty", "d".getBytes(), 9);
			awaitCall("r(, 0, 9)");
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void setHashReachesStatus() {
		launch().set_hash("c0ffee");
		assertEquals("c0ffee", status().getString("hash", null));
	}

	@Test
	public void resumePassesTheAdvertisingIdToTheNativeSide() throws Exception {
		launch();
		String id = await(call -> call.startsWith("id("));
		// The id is a 36-character lowercase hex-and-dash string, and limitAdTracking is false.
		// await is used because the id arrives after launch returns.
		assertTrue(id, id.matches("id\\([0-9a-f-]{36}, false\\)"));
	}

	/**
	 * With no referrer service installed, attribute reports nothing. Once one is installed, ref
	 * carries installBeginSeconds 1700000000 and referrerClickSeconds 1700000100, in ref's own
	 * parameter order. A second attribute call, followed by 20 idle passes 10 ms apart, adds no
	 * second ref call.
	 */
	@Test
	public void attributeConnectsOnceAndPassesTheReferrerOnOk() throws Exception {
		launch().attribute();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), callsStartingWith("ref("));

		PlayStoreReferrerService.install("utm_source=newsletter", 1700000100L, 1700000000L);
		MyNativeActivity activity = launch();
		activity.attribute();
		awaitCall("ref(utm_source=newsletter, 1700000000, 1700000100)");
		activity.attribute();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, callsStartingWith("ref(").size());
	}

	/**
	 * request_review does nothing until preload_review has stored reviewInfo. A second preload
	 * keeps the same manager, and a second request keeps the finished flow task.
	 */
	@Test
	public void reviewFlowLaunchesOnceAfterASuccessfulPreload() throws Exception {
		MyNativeActivity activity = launch();
		activity.request_review();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(field(activity, "reviewFlowTask"));

		activity.preload_review();
		shadowOf(Looper.getMainLooper()).idle();
		Object manager = field(activity, "reviewManager");
		assertNotNull(field(activity, "reviewInfo"));
		activity.preload_review();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(manager, field(activity, "reviewManager"));

		activity.request_review();
		shadowOf(Looper.getMainLooper()).idle();
		Task<?> flow = (Task<?>) field(activity, "reviewFlowTask");
		assertTrue(flow.isSuccessful());
		activity.request_review();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(flow, field(activity, "reviewFlowTask"));
	}

	/**
	 * A stub returns itself from queryLocalInterface for its own descriptor. A one-way call made
	 * by a proxy from its initializer reaches dispatchTransact with code 3.
	 */
	@Test
	public void reviewBindersAnswerCallsUnderTheirOwnDescriptorAndCode() throws Exception {
		String descriptor = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";
		final List<Integer> codes = new ArrayList<>();
		ServiceStubBase stub = new ServiceStubBase(descriptor) {
			@Override protected boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) { return codes.add(code); }
		};
		assertSame(stub, stub.queryLocalInterface(descriptor));
		new ServiceProxyBase(stub, descriptor) {
			{ transactOneway(3, obtainInterfaceParcel()); }
		};
		assertEquals(List.of(3), codes);
	}
}
