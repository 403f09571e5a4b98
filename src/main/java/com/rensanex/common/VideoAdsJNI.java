/*
 * Declares the Java-to-native entry points through which the activity and the ad listeners report
 * events to the native library; each body lives in native code.
 */
package com.rensanex.common;

/**
 * Bridge to the game's native library (native-activity, loaded by MyNativeActivity). Network ids:
 * 8 is AdMob, 9 is IronSource.
 */
public class VideoAdsJNI {
    public static native void id(String advertisingId, boolean limitAdTracking);
    public static native void ref(String referrerUrl, long installBeginSeconds, long referrerClickSeconds);
    public static native void wv_start();
    public static native void wv_end();
    public static native void on_lifecycle(int code);
    public static native void crash(String stackTrace);
    /**
     * Receives an HTTP answer. In the tests, the echoed body "re:a" arrives with len 4, an empty
     * answer arrives with len 0, and nonce equals the one passed with the request.
     */
    public static native void r(byte[] buffer, int len, int nonce);
    /**
     * Times are in seconds: a tap 3630 s after scheduling and 30 s after the notification arrives
     * as (3630, 30, nonce).
     */
    public static native void on_intent(int secondsSinceScheduled, int secondsSinceNotified, int nonce);
    public static native void init(int network);
    public static native void ready(int network);
    public static native void ad_received(int network, int id);
    public static native void failed_to_receive_ad(int network, int id, int errorCode);
    public static native void ad_requested(int network, int id);
    public static native void videoCompleted(boolean skipped);
    public static native void video_playback_began(int network, int id);
    public static native void video_playback_requested(int network, int id);
    public static native void video_playback_failed(int network, int id, int errorCode);
    public static native void invalid_id(int network, int id);
}
