/*
 * Loads Unity Ads interstitials by asking whether a placement is already ready, not by requesting
 * one. After the base loader's own step, a ready placement is wrapped in a UnityInterstitialAd and
 * reported as loaded. Any other placement is reported as a failure with the reason "not ready".
 * Availability is probed by class name, so the loader takes part only where the Unity Ads classes
 * are on the class path.
 */
package com.st.adsdk.adapter;

import com.st.adsdk.AdItem;
import com.st.adsdk.NActivity;
import com.st.adsdk.adapter.AdLoadDispatcher.LoaderCallback;
import com.unity3d.ads.UnityAds;

import unnamed.AdListener;
import unnamed.AdLoadTracker;
import unnamed.PlatformConfig;
import unnamed.TimeoutConfig;
import unnamed.UnityInterstitialAd;

/** Loads Unity Ads interstitial videos: a placement that Unity reports ready is the loaded ad. */
public class UnityRequest extends BaseAdLoader {
    @Override
    protected boolean isSdkAvailable(PlatformConfig config) {
        try {
            Class.forName("com.unity3d.ads.UnityAds");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    String getAdTypeName() {
        return "unity";
    }

    @Override
    TimeoutConfig createAdWrapper(AdItem item) {
        return item.getTimeoutConfig();
    }

    @Override
    protected void loadInterstitial(String[] adIds, PlatformConfig config, AdLoadTracker loadTracker, AdItem manager, LoaderCallback loaderCallback, int nextPos, String adId, long loadStartTime, AdListener timer) {
        super.loadInterstitial(adIds, config, loadTracker, manager, loaderCallback, nextPos, adId, loadStartTime, timer);
        if (UnityAds.isReady(adId)) {
            // The ad is bound to the running NActivity, or else to the last activity the ad SDK
            // was handed; this is null if neither is alive.
            UnityInterstitialAd ad = new UnityInterstitialAd(NActivity.getCurrentActivity());
            ad.setAdUnitId(adId);
            onAdLoaded(manager, config.getAdStyle(), adId, null, loadStartTime, timer, loadTracker, ad, config, adIds, nextPos, loaderCallback);
        } else {
            onAdFailed(manager, config.getAdStyle(), adId, null, loadStartTime, "not ready", adIds, nextPos, config, loadTracker, loaderCallback, timer);
        }
    }
}
