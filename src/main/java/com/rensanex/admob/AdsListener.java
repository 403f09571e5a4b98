/*
 * Manages AdMob rewarded ads for native code and reports each load and show event through
 * VideoAdsJNI. onCreate maps placement names to ids, and init must follow it to start MobileAds;
 * until that completes, loadZone and n_request_ad requests wait in a queue. Two APIs share the
 * loaded ads. The zone API keeps one ad per placement id in loadedAds and always uses request id
 * 0, while the request API keys ads by a caller's nonzero request id. readyAds marks ads that are
 * loaded but not yet shown, and both show paths remove the ad from it first.
 */
package com.rensanex.admob;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.rensanex.common.ActivityObserver;
import com.rensanex.common.VideoAdsJNI;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdsListener extends ActivityObserver {
    /**
     * Set in onCreate and used by every load, show and init path, so onCreate must run before
     * them.
     */
    private Activity m_Activity;

    /**
     * Tested by runWhenSdkReady to decide between running a task at once and queueing it.
     */
    private static boolean sdkInitialized = false;

    /**
     * Placement name to placement id, filled by onCreate; a name missing here makes every zone
     * method return false or do nothing.
     */
    private static ConcurrentHashMap<String, String> placementIdByName = new ConcurrentHashMap<String, String>();
    /**
     * Holds one preloaded ad per placement id for the zone API. An entry is removed when a reward
     * is earned, or when its ad is closed or fails to show.
     */
    private static ConcurrentHashMap<String, RewardedAd> loadedAds = new ConcurrentHashMap<String, RewardedAd>();
    /**
     * An ad must be both in its map and in this set to count as showable.
     */
    private static Set<RewardedAd> readyAds = Collections.synchronizedSet(new HashSet<RewardedAd>());
    /**
     * Zone loads are also stored here under key 0, so each new zone load overwrites that entry.
     */
    private static HashMap<Integer, RewardedAd> adsByRequestId = new HashMap<Integer, RewardedAd>();
    /**
     * Filled by runWhenSdkReady before initialization; tasks are added and drained only inside
     * runnables on the UI thread.
     */
    private static ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

    /**
     * Lets only the first init call start MobileAds initialization.
     */
    private static boolean initStarted = false;

    private void loadMissingAds() {
        // Loads nothing at all when more than five placement ids are configured.
        if (AdmobConfig.placement_ids.size()> 5)
        {
            return;
        }
        // For mapped ids a and b where only a has an entry in loadedAds, only b is requested, as a
        // zone load with id 0.
        for (String placementId : placementIdByName.values()) {
            RewardedAd ad = loadedAds.get(placementId);
            if (ad == null) {
                loadAd(0, placementId);
            }
        }
    }

    /**
     * Request id 0 marks a zone load whose ad also goes into loadedAds; any other id serves only
     * the request API.
     */
    private void loadAd(final int requestId, final String placementId) {
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // Marked ready before it enters the maps, so canShowZone, showZone and n_show_ad
                // accept it as soon as a map holds it.
                readyAds.add(ad);
                adsByRequestId.put(requestId, ad);
                if (requestId == 0) {
                    loadedAds.put(placementId, ad);
                }
                VideoAdsJNI.ready(8);
                VideoAdsJNI.ad_received(8, requestId);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A failed zone load leaves loadedAds without an entry, so the next loadZone or
                // loadMissingAds call requests that placement again.
                VideoAdsJNI.failed_to_receive_ad(8, requestId, adError.getCode());
                if (requestId!=0) {
                    adsByRequestId.remove(requestId);
                }
            }
        };
        RewardedAd.load(m_Activity, placementId,
                new AdRequest.Builder().build(), adLoadCallback);
        VideoAdsJNI.ad_requested(8, requestId);
    }

    private void runOnUiThreadAsync(final Runnable task) {
        // Posting from a fresh thread makes runOnUiThread queue the task for a later pass of the
        // UI loop instead of running it inline when the caller is already on the UI thread.
        new Thread(){
            @Override
            public void run() {
                m_Activity.runOnUiThread(task);
            }
        }.start();
    }

    /**
     * Runs the task on the UI thread now if MobileAds is initialized; otherwise the init callback
     * runs it later, in arrival order.
     */
    private void runWhenSdkReady(final Runnable task) {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sdkInitialized) {
                    task.run();
                } else {
                    pendingTasks.add(task);
                }
            }
        });
    }

    /**
     * placementId is null for the request API and requestId is 0 for the zone API; these decide
     * which map each callback cleans up.
     */
    private void showRewardedAd(final RewardedAd ad, final String placementId, final int requestId) {
        OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                VideoAdsJNI.videoCompleted(false);
                if (placementId != null) {
                    // Removes by key alone, then loadMissingAds at once requests a replacement for
                    // this placement.
                    loadedAds.remove(placementId);
                    loadMissingAds();
                }
                if (requestId != 0) {
                    adsByRequestId.remove(requestId);
                }
            }
        };
        final FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // An ad closed before its reward is dropped too, so loadZone can load another.
                if (placementId != null) {
                    // The two-argument remove drops the entry only if it still holds this ad, so a
                    // replacement loaded after the reward is kept.
                    loadedAds.remove(placementId, ad);
                }
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if (placementId != null) {
                    loadedAds.remove(placementId, ad);
                }
            }
            @Override
            public void onAdImpression() {
            }
            @Override
            public void onAdShowedFullScreenContent() {
                // Showing is the only full-screen event reported to native code; dismissal and
                // show failure are not.
                VideoAdsJNI.video_playback_began(8, requestId);
            }
        };
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is attached before show, so the show events reach it.
                ad.setFullScreenContentCallback(callback);
                ad.show(m_Activity, rewardListener);
            }
        });
    }

    @Override
    public void onCreate(Activity activity)
    {
        m_Activity = activity;
        // Ids and names pair by index: ids [a, b] with names [x, y] give x to a and y to b. If the
        // lengths differ, nothing is mapped and every zone call fails.
        if (AdmobConfig.placement_ids.size() != AdmobConfig.placement_names.size())
        {
            return;
        }

        for(int i = 0; i < AdmobConfig.placement_ids.size(); ++i)
        {
            String placementId   = AdmobConfig.placement_ids.get(i);
            String placementName = AdmobConfig.placement_names.get(i);
            // A repeated name keeps the id from its last position.
            placementIdByName.put(placementName, placementId);
        }
    }

    @Override
    public void onResume(Activity activity)
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onPause(Activity activity)
    {
    }

    @Override
    public void onDestroy(Activity activity)
    {
    }

    public boolean canShow()
    {
        return false;
    }

    public boolean canShowZone(String placementName)
    {
        // Showable only when the name maps to an id, that id has a loaded ad, and the ad is still
        // in readyAds, so it has not been handed to show.
        String placementId = placementIdByName.get(placementName);
        if (placementId == null) {
            return false;
        }
        RewardedAd ad = loadedAds.get(placementId);
        if (ad == null) {
            return false;
        }
        if (readyAds.contains(ad)) {
            return true;
        }
        return false;
    }

  public void init()
    {
        // initStarted is checked and set on the UI thread, so two init calls cannot both pass the
        // check.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (initStarted) {
                    return;
                }
                initStarted = true;
                // A WebView is created on the UI thread before MobileAds is initialized
                new WebView(m_Activity);
                // The background thread posts initialization back to the UI thread, so it runs
                // only after this runnable, including the WebView creation, has finished.
                new Thread() {
                    @Override
                    public void run() {
                        m_Activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MobileAds.initialize(m_Activity, new OnInitializationCompleteListener() {
                                    @Override
                                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                                        // Set before the queue is drained, so any task submitted
                                        // after this point runs at once instead of being queued.
                                        sdkInitialized = true;
                                        VideoAdsJNI.init(8);
                                        // Preloads every mapped placement as soon as the SDK is
                                        // ready.
                                        loadMissingAds();
                                        runOnUiThreadAsync(new Runnable() {
                                            @Override
                                            public void run() {
                                                for (Runnable runnable : pendingTasks)
                                                {
                                                    runnable.run();
                                                }
                                                // Cleared only after every queued task has run.
                                                pendingTasks.clear();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                }.start();
            }
        });
    }

    public boolean show()
    {
        return false;
    }

    public boolean showZone(String placementName)
    {
        String placementId = placementIdByName.get(placementName);
        if (placementId == null) {
            return false;
        }
        RewardedAd ad = loadedAds.get(placementId);
        if (ad == null) {
            return false;
        }
        // The ad is removed from readyAds before it is shown, so a second call cannot show it
        // again. loadedAds keeps it until it is rewarded, closed or fails to show.
        if (readyAds.contains(ad)) {
            readyAds.remove(ad);
            // Zone shows pass request id 0, so the reward cleans loadedAds rather than
            // adsByRequestId.
            showRewardedAd(ad, placementId, 0);
            return true;
        }
        return false;
    }

  public void loadZone(final String placementName)
    {
        // Deferred until MobileAds is ready; an unknown name, or a placement that already has an
        // entry in loadedAds, requests nothing.
        runWhenSdkReady(new Runnable() {
            @Override
            public void run() {
                String placementId = placementIdByName.get(placementName);
                if (placementId == null) {
                    return;
                }
                RewardedAd ad = loadedAds.get(placementId);
                if (ad == null) {
                    loadAd(0, placementId);
                }
            }
        });
    }


    /**
     * Loads only for a nonzero request id with no ad stored yet; id 0, or an id whose ad is
     * already stored, is reported through invalid_id instead.
     */
    public void n_request_ad(final int requestId, final String placementId) {
        runWhenSdkReady(new Runnable() {
            @Override
            public void run() {
                if (requestId != 0)
                {
                    RewardedAd ad = adsByRequestId.get(requestId);
                    if (ad == null) {
                        loadAd(requestId, placementId);
                        return;
                    }
                }
                VideoAdsJNI.invalid_id(8, requestId);
            }
        });
    }

    public void n_show_ad(int requestId) {
        // Playback is reported as requested even when no ready ad exists; the call then returns
        // with no further report.
        VideoAdsJNI.video_playback_requested(8, requestId);
        RewardedAd ad = adsByRequestId.get(requestId);
        if (ad == null) {
            return;
        }
        if (!readyAds.contains(ad))
        {
            return;
        }
        readyAds.remove(ad);
        // A null placement keeps this show away from loadedAds; the reward removes the ad from
        // adsByRequestId so the id can be requested again.
        showRewardedAd(ad, null, requestId);
    }
}
