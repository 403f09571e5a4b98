// Stand-in for the game's native library (native-activity, not to be had here): a Robolectric
// shadow of com.rensanex.common.VideoAdsJNI that records each native call with its arguments, in
// order, and prints it.
package com.rensanex.stubs;

import com.rensanex.common.VideoAdsJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(VideoAdsJNI.class)
public class ShadowVideoAdsJNI {
    /** Calls as "name(arg, arg)"; r's buffer shows as the text of its first len bytes. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String text = call.append(')').toString();
        calls.add(text);
        System.out.println("native: " + text);
    }

    /**
     * Robolectric runs this resetter between tests once the shadow has been used, so each test
     * starts with an empty calls list even though the list is static and shared.
     */
    @Resetter
    public static void reset() {
        calls.clear();
    }

    @Implementation protected static void id(String advertisingId, boolean limitAdTracking) { record("id", advertisingId, limitAdTracking); }
    @Implementation protected static void ref(String referrerUrl, long installBeginSeconds, long referrerClickSeconds) { record("ref", referrerUrl, installBeginSeconds, referrerClickSeconds); }
    @Implementation protected static void wv_start() { record("wv_start"); }
    @Implementation protected static void wv_end() { record("wv_end"); }
    @Implementation protected static void on_lifecycle(int code) { record("on_lifecycle", code); }
    @Implementation protected static void crash(String stackTrace) { record("crash", stackTrace); }
    /**
     * A negative len is clamped to 0, so it records empty text while still logging the raw len,
     * for example r(, -1, 7).
     */
    @Implementation protected static void r(byte[] buffer, int len, int nonce) { record("r", new String(buffer, 0, Math.max(len, 0), StandardCharsets.UTF_8), len, nonce); }
    @Implementation protected static void on_intent(int secondsSinceScheduled, int secondsSinceNotified, int nonce) { record("on_intent", secondsSinceScheduled, secondsSinceNotified, nonce); }
    @Implementation protected static void init(int network) { record("init", network); }
    @Implementation protected static void ready(int network) { record("ready", network); }
    @Implementation protected static void ad_received(int network, int id) { record("ad_received", network, id); }
    @Implementation protected static void failed_to_receive_ad(int network, int id, int errorCode) { record("failed_to_receive_ad", network, id, errorCode); }
    @Implementation protected static void ad_requested(int network, int id) { record("ad_requested", network, id); }
    @Implementation protected static void videoCompleted(boolean skipped) { record("videoCompleted", skipped); }
    @Implementation protected static void video_playback_began(int network, int id) { record("video_playback_began", network, id); }
    @Implementation protected static void video_playback_requested(int network, int id) { record("video_playback_requested", network, id); }
    @Implementation protected static void video_playback_failed(int network, int id, int errorCode) { record("video_playback_failed", network, id, errorCode); }
    @Implementation protected static void invalid_id(int network, int id) { record("invalid_id", network, id); }
}
