// Stand-in for the IronSource SDK (not served here; an ad service): only what
// com.rensanex.ironsource10.AdsListener calls. Callbacks come on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A load before initISDemandOnly fails; after it, each instance loads. Showing a loaded instance
 * reports opened, rewarded and closed and uses it up; showing one that is not loaded fails.
 */
public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO }

    static final int ERROR_CODE_NOT_INITIALIZED = 1;
    static final int ERROR_CODE_NO_ADS_TO_SHOW = 2;

    private static volatile boolean initialized = false;
    private static volatile ISDemandOnlyRewardedVideoListener listener;
    private static final Set<String> loadedInstances = Collections.synchronizedSet(new HashSet<String>());

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        initialized = true;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadISDemandOnlyRewardedVideo(final String instanceId) {
        final ISDemandOnlyRewardedVideoListener target = listener;
        if (!initialized) {
            post(() -> target.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(ERROR_CODE_NOT_INITIALIZED)));
            return;
        }
        loadedInstances.add(instanceId);
        post(() -> target.onRewardedVideoAdLoadSuccess(instanceId));
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        final ISDemandOnlyRewardedVideoListener target = listener;
        if (!loadedInstances.remove(instanceId)) {
            post(() -> target.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW)));
            return;
        }
        post(() -> {
            target.onRewardedVideoAdOpened(instanceId);
            target.onRewardedVideoAdRewarded(instanceId);
            target.onRewardedVideoAdClosed(instanceId);
        });
    }

    /** The SDK hears the host activity's pause and resume; the stand-in has nothing to pause. */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
