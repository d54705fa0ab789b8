/*
 * Loads UPLTV reward videos through UPRewardVideoAd for one unit id at a time. Before loading, it
 * checks that the SDK class can be loaded and that the request's context is an Activity. It
 * registers a display listener that routes reward, close, show and click events to the base hooks,
 * using one ReadableResource as the ad view. It then starts the load and maps the load callbacks
 * onto onAdLoaded and onAdFailed, which continue the unit-id walk.
 */
package com.st.adsdk.adapter;

import android.app.Activity;

import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdItem;
import com.st.adsdk.adapter.AdLoadDispatcher.LoaderCallback;
import com.up.ads.UPRewardVideoAd;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdListener;
import unnamed.PlatformConfig;
import unnamed.ReadableResource;
import unnamed.AdLoadTracker;
import unnamed.TimeoutConfig;

public class UpltvRewardVideoLoader extends BaseAdLoader {
    @Override
    TimeoutConfig createAdWrapper(AdItem manager) {
        // The timeout comes from the AdItem itself rather than from the platform config.
        return manager.getTimeoutConfig();
    }

    @Override
    protected boolean isSdkAvailable(PlatformConfig pConfig) {
        // The class is added only for the UPLTV reward-video style, so any other style returns
        // false.
        List<String> cls = new ArrayList<>();
        try {
            if (pConfig.getAdStyle().isUPLTVRewardsVedio()) {
                cls.add("com.up.ads.UPRewardVideoAd");
            }
            if (cls.isEmpty()) {
                if (LogUtils.isLogEnabled()) {
                    logAd("缺少UPLTVSdk", pConfig.getAdStyle());
                }
                return false;
            } else {
                for (String cl : cls) {
                    // Class.forName throws when the SDK class cannot be loaded. Catching Throwable
                    // makes linkage errors return false as well.
                    Class.forName(cl);
                }
                return true;
            }
        } catch (Throwable e) {
            if (LogUtils.isLogEnabled()) {
                logAd("缺少UPLTVSdk--error:" + e.toString(), pConfig.getAdStyle());
            }
        }
        return false;
    }

    @Override
    protected void loadRewardVideo(String[] adIds, final PlatformConfig pConfig, final AdLoadTracker loadTracker, final AdItem request, final LoaderCallback loaderCallback, int index, final String adId, final long loadStartTime, final AdListener timer) {
        super.loadRewardVideo(adIds, pConfig, loadTracker, request, loaderCallback, index, adId, loadStartTime, timer);
        Activity activity = null;
        if (request.getContext() instanceof Activity) {
            activity = (Activity) request.getContext();
        }
        if (activity == null) {
            if (LogUtils.isLogEnabled()) {
                logAd("缺少 Activity", pConfig.getAdStyle());
            }
            // If the timeout has already fired, it has already called onLoaded(null), so the
            // config is only given up here if the timer is still running.
            if (!timer.isTimedOut()) {
                timer.cancel();
                loaderCallback.onLoaded(null);
            }
            return;
        }
        // The same ReadableResource is stored in the tracker on load and passed as the ad view to
        // every display event, so time lookups by view use one key.
        ReadableResource readableResource = new ReadableResource(activity, adId);
        UPRewardVideoAd uprewardAd = UPRewardVideoAd.getInstance(activity);
        uprewardAd.setUpVideoAdListener(new UPRewardVideoAdListener() {
            @Override
            public void onRewardReward() {
                // No reward item is passed, so onRewarded records a null reward and never marks it
                // incomplete.
                onRewarded(request, loadTracker, pConfig.getAdStyle(), adId, request, loaderCallback, readableResource, null);
            }

            @Override
            public void onRewardAdClose() {
                onAdClosed(request, loadTracker, pConfig.getAdStyle(), adId, request, loaderCallback, readableResource);
            }

            @Override
            public void onRewardAdDisplayed() {
                onAdShowed(request, loadTracker, pConfig.getAdStyle(), adId, request, loaderCallback, readableResource);
            }

            @Override
            public void onRewardAdClick() {
                onAdClicked(request, loadTracker, pConfig.getAdStyle(), adId, request, loaderCallback, readableResource);
            }
        });
        uprewardAd.load(new UPRewardVideoLoadCallback() {
            @Override
            public void onError(int errorCode, String message) {
                // The error code and message become the reason string in the failure report.
                Exception e = new Exception(String.format("code:%s, msg:%s", errorCode, message));
                onAdFailed(request, pConfig.getAdStyle(), adId, request, loadStartTime, e.getMessage(), adIds, index, pConfig, loadTracker, loaderCallback, timer);
            }

            @Override
            public void onVideoLoaded() {
                onAdLoaded(request, pConfig.getAdStyle(), adId, request, loadStartTime, timer, loadTracker, readableResource, pConfig, adIds, index, loaderCallback);
            }
        });
    }

    @Override
    String getAdTypeName() {
        return "upltv";
    }
}
