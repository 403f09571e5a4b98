/*
 * Connects native code to the IronSource demand-only rewarded-video SDK and reports each outcome
 * back through VideoAdsJNI. The native side calls n_request_ad with an id and a zone, and
 * n_show_ad with an id. Three static maps, shared by every instance, link ids to zones. The
 * listener registered in onCreate turns the SDK's zone-based callbacks back into ids: load results
 * use the pending map and are reported at most once per request, while playback events use
 * zoneToId. onCreate must run before init, because init uses the activity it stores.
 */
package com.rensanex.ironsource10;

import android.app.Activity;
import android.content.Intent;

import com.rensanex.common.ActivityObserver;
import com.rensanex.common.VideoAdsJNI;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.concurrent.ConcurrentHashMap;

public class AdsListener extends ActivityObserver {
    private Activity activity;
    /**
     * Nothing in this class removes entries, so each id can be requested only once; a repeated id
     * is rejected in n_request_ad.
     */
    private static ConcurrentHashMap<Integer, String> idToZone = new ConcurrentHashMap<Integer, String>();
    /**
     * If two ids request the same zone, the later one wins: if ids 3 and 5 both request "main",
     * playback events are reported for 5.
     */
    private static ConcurrentHashMap<String, Integer> zoneToId = new ConcurrentHashMap<String, Integer>();
    // Zones whose load result has not been reported yet
    private static ConcurrentHashMap<String, Integer> pendingZoneToId = new ConcurrentHashMap<String, Integer>();

    public void init() {
        // Uses the activity stored by onCreate.
        IronSource.initISDemandOnly(activity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);

        VideoAdsJNI.init(9);

    }

    public void loadZone(String zone) {
    }

    public boolean showZone(String zone) {
        return false;
    }

    public boolean canShowZone(String zone) {
        return false;
    }

    public boolean show() {
        return false;
    }

    public boolean canShow() {
        return false;
    }

    public void n_request_ad(int id, String zone) {
        // Id 0 and ids already mapped to a zone are reported as invalid and not requested.
        if (id == 0 || idToZone.get(id) != null) {
            VideoAdsJNI.invalid_id(9, id);
            return;
        }

        // The maps are filled before the load call, so a load callback that arrives right away
        // still finds the id.
        idToZone.put(id, zone);
        zoneToId.put(zone, id);
        pendingZoneToId.put(zone, id);

        IronSource.loadISDemandOnlyRewardedVideo(zone);

        // Only marks the request as started; the load result arrives later through the listener.
        VideoAdsJNI.ad_requested(9, id);
    }

    public void n_show_ad(int id) {
        // Reported even for an id with no zone, in which case nothing is shown.
        VideoAdsJNI.video_playback_requested(9, id);

        String zone = idToZone.get(id);

        if (zone == null) {
            return;
        }

        IronSource.showISDemandOnlyRewardedVideo(zone);
    }

    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;

        IronSource.setISDemandOnlyRewardedVideoListener(new ISDemandOnlyRewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoadSuccess(String zone) {
                Integer id = pendingZoneToId.get(zone);

                // Sent on every load success, even when no request is pending for the zone.
                VideoAdsJNI.ready(9);

                if (id != null) {
                    pendingZoneToId.remove(zone);

                    VideoAdsJNI.ad_received(9, id);
                }
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String zone, IronSourceError error) {
                Integer id = pendingZoneToId.get(zone);

                if (id != null) {
                    pendingZoneToId.remove(zone);
                    // The error code falls back to 0 when the SDK passes no error.
                    VideoAdsJNI.failed_to_receive_ad(9, id, error != null ? error.getErrorCode() : 0);
                }
            }

            @Override
            public void onRewardedVideoAdClicked(String zone) {
            }

            @Override
            public void onRewardedVideoAdOpened(String zone) {
                Integer id = zoneToId.get(zone);

                if (id != null) {
                    VideoAdsJNI.video_playback_began(9, id);
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(String zone) {
                // The reward is reported without the zone's id.
                VideoAdsJNI.videoCompleted(false);
            }

            @Override
            public void onRewardedVideoAdShowFailed(String zone, IronSourceError error) {
                Integer id = zoneToId.get(zone);

                if (id != null) {
                    VideoAdsJNI.video_playback_failed(9, id, error != null ? error.getErrorCode() : 0);
                }
            }

            @Override
            public void onRewardedVideoAdClosed(String zone) {
            }

        });
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
