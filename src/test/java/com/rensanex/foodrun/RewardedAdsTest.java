/*
 * Drives the AdMob and IronSource listeners held by the activity through the calls the native side
 * makes, and compares the native reports, in order, against exact lists. Each test starts from
 * launched, so launch traffic is already cleared. idle runs after each step so that posted SDK
 * callbacks arrive before a comparison.
 */
package com.rensanex.foodrun;

import static com.rensanex.foodrun.MyNativeActivityTest.await;
import static com.rensanex.foodrun.MyNativeActivityTest.awaitCall;
import static com.rensanex.foodrun.MyNativeActivityTest.calls;
import static com.rensanex.foodrun.MyNativeActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The native side drives the ads through the activity's listener fields; 8 is AdMob, 9 is IronSource. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdsTest {
	/**
	 * This is AdmobConfig's only placement, named "rewarded", which the listener preloads under id
	 * 0.
	 */
	private static final String AD_UNIT = "ca-app-pub-3940256099942544/5224354917";

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A launched activity, once its resume's advertising id has reached the native side. */
	private static MyNativeActivity launched() throws InterruptedException {
		MyNativeActivity activity = launch();
		// Waiting for the id( call first keeps resume's late advertising-id report out of the
		// lists compared below.
		await(call -> call.startsWith("id("));
		calls.clear();
		return activity;
	}

	@Test
	public void admobPreloadsShowsRewardsAndServesRequests() throws Exception {
		MyNativeActivity activity = launched();
		com.rensanex.admob.AdsListener admob = activity.admobadslistener;
		// A request made before init is held and sent after init's own preload of id 0, and
		// calling init again adds no second init(8).
		admob.n_request_ad(5, AD_UNIT);
		admob.init();
		admob.init();
		awaitCall("ad_received(8, 5)");
		assertEquals(List.of("init(8)", "ad_requested(8, 0)", "ready(8)", "ad_received(8, 0)", "ad_requested(8, 5)", "ready(8)", "ad_received(8, 5)"), calls);
		assertFalse(admob.canShow() || admob.show() || admob.canShowZone("unknown") || admob.showZone("unknown"));

		assertTrue(admob.canShowZone("rewarded"));
		assertTrue(admob.showZone("rewarded"));
		// A placement that has been shown cannot be shown again until its reload lands.
		assertFalse(admob.canShowZone("rewarded") || admob.showZone("rewarded"));
		calls.clear();
		idle();
		assertEquals(List.of("video_playback_began(8, 0)", "videoCompleted(false)", "ad_requested(8, 0)", "ready(8)", "ad_received(8, 0)"), calls);
		assertTrue(admob.canShowZone("rewarded"));

		calls.clear();
		admob.n_request_ad(5, AD_UNIT);
		admob.n_request_ad(0, AD_UNIT);
		admob.n_request_ad(6, "");
		idle();
		// Id 5 is already in use and id 0 is refused; an empty unit id is requested but fails with
		// code 1.
		assertEquals(List.of("invalid_id(8, 5)", "invalid_id(8, 0)", "ad_requested(8, 6)", "failed_to_receive_ad(8, 6, 1)"), calls);

		calls.clear();
		admob.n_show_ad(5);
		idle();
		assertEquals(List.of("video_playback_requested(8, 5)", "video_playback_began(8, 5)", "videoCompleted(false)"), calls);

		activity.finish();
		assertTrue(admob.showZone("rewarded"));
		idle();
		calls.clear();
		admob.loadZone("rewarded");
		// loadZone ignores a name that is not in the placement list.
		admob.loadZone("unknown");
		idle();
		assertEquals(List.of("ad_requested(8, 0)", "ready(8)", "ad_received(8, 0)"), calls);
		assertTrue(admob.canShowZone("rewarded"));
	}

	@Test
	public void ironSourceLoadsAfterInitShowsOnceAndRefusesInvalidIds() throws Exception {
		com.rensanex.ironsource10.AdsListener ironsource = launched().ironsource10adslistener;
		ironsource.n_request_ad(1, "early");
		idle();
		// Before init, a request is still reported as requested and then fails with code 1.
		assertEquals(List.of("ad_requested(9, 1)", "failed_to_receive_ad(9, 1, 1)"), calls);

		calls.clear();
		ironsource.init();
		ironsource.n_request_ad(2, "level_end");
		idle();
		assertEquals(List.of("init(9)", "ad_requested(9, 2)", "ready(9)", "ad_received(9, 2)"), calls);

		calls.clear();
		ironsource.n_show_ad(2);
		idle();
		ironsource.n_show_ad(2);
		idle();
		// A second show with no new load in between fails with code 2.
		assertEquals(List.of("video_playback_requested(9, 2)", "video_playback_began(9, 2)", "videoCompleted(false)",
			"video_playback_requested(9, 2)", "video_playback_failed(9, 2, 2)"), calls);

		calls.clear();
		// Id 2 is already mapped, so it is refused even for a new zone.
		ironsource.n_request_ad(2, "other");
		ironsource.n_request_ad(0, "other");
		idle();
		assertEquals(List.of("invalid_id(9, 2)", "invalid_id(9, 0)"), calls);
	}
}
