// Stand-in for the Google Mobile Ads SDK (not served here; an ad service): only what
// com.rensanex.admob.AdsListener calls. Callbacks come on the main looper, as the SDK's do.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Any ad unit id gives an ad; an empty one fails as an invalid request. Showing reports the ad
 * shown, then the reward, then dismissed; over a finishing activity it fails instead.
 */
public class RewardedAd {
    static final int ERROR_CODE_INVALID_REQUEST = 1;
    static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    private FullScreenContentCallback callback;

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            post(() -> loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST)));
        } else {
            final RewardedAd ad = new RewardedAd();
            post(() -> loadCallback.onAdLoaded(ad));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        final FullScreenContentCallback shown = callback;
        if (activity.isFinishing()) {
            post(() -> {
                if (shown != null) shown.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_APP_NOT_FOREGROUND));
            });
            return;
        }
        post(() -> {
            if (shown != null) shown.onAdShowedFullScreenContent();
            rewardListener.onUserEarnedReward(new RewardItem() {});
            if (shown != null) shown.onAdDismissedFullScreenContent();
        });
    }
}
