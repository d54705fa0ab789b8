/*
 * Loads one platform config by trying its unit ids in order and collecting the fills into one
 * AdLoadTracker. loadAd checks the request and posts the walk to WorkerThreadRunner. tryLoadAt
 * starts a timeout for each id and calls the banner, interstitial, native or reward-video hook for
 * the config's style. Subclasses override these hooks to start the SDK load. Their SDK callbacks
 * must call onAdLoaded or onAdFailed with the same index to continue the walk. The show, click,
 * close and reward hooks look up times in the tracker, report the event and forward it to the
 * LoaderCallback.
 */
package com.st.adsdk.adapter;

import android.text.TextUtils;

import com.snail.utilsdk.DeviceIds;
import com.snail.utilsdk.LogUtils;
import com.snail.utilsdk.NetworkUtil;
import com.snail.utilsdk.StringUtils;
import com.st.adsdk.AdItem;
import com.st.adsdk.AdStyle;
import com.st.adsdk.adapter.AdLoadDispatcher.LoaderCallback;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdEventReporter;
import unnamed.AdListener;
import unnamed.AdLoadTracker;
import unnamed.PlatformConfig;
import unnamed.RewardBuilder;
import unnamed.WorkerThreadRunner;
import unnamed.TimeoutConfig;

/**
 * Runs one platform config. loadAd checks the request, then the unit ids are tried one after
 * another on WorkerThreadRunner, each under its own timeout. Failure paths end in onLoaded(null), which
 * moves the dispatcher to the next config.
 */
public abstract class BaseAdLoader {
    /**
     * Set at the start of loadAd and read only by logAd.
     */
    protected String adType;
    /**
     * Stays 0 on a fresh loader until loadAd has read the config, so earlier log lines show module
     * 0.
     */
    protected int moduleId;

    public void loadAd(final LoaderCallback loaderCallback) {
        adType = getAdTypeName();
        // With no callback nothing can be notified, so the method just returns.
        if (loaderCallback == null) {
            return;
        }
        final AdItem request = loaderCallback.getRequest();
        if (request == null) {
            loaderCallback.onLoaded(null);
            return;
        }

        // Reads the slot's current platformConfig field instead of advancing with
        // nextPlatformConfig.
        final PlatformConfig config = request.getSlot().platformConfig;
        if (config == null) {
            loaderCallback.onLoaded(null);
            return;
        }
        this.moduleId = config.getModuleId();
        // Each failed precondition below ends with onLoaded(null), which makes the dispatcher move
        // on to its next config.
        if (!NetworkUtil.isNetworkAvailable(request.getContext())) {
            if (LogUtils.isLogEnabled()) {
                logAd("广告填充失败，因网络问题!", config.getAdStyle());
            }
            loaderCallback.onLoaded(null);
            return;
        }

        if (!DeviceIds.sdkVersionSupported) {
            if (LogUtils.isLogEnabled()) {
                logAd("广告填充失败，android sdk above 2.3 required!", config.getAdStyle());
            }
            loaderCallback.onLoaded(null);
            return;
        }

        // The base version always passes. Subclasses override it to check that their SDK is
        // present.
        if (!isSdkAvailable(config)) {
            loaderCallback.onLoaded(null);
            return;
        }

        final String[] adIds = config.getUnitIds();
        if (request.getContext() == null || adIds == null || adIds.length < 1) {
            if (LogUtils.isLogEnabled()) {
                logAd("广告填充失败,广告id is null", config.getAdStyle());
            }

            loaderCallback.onLoaded(null);
            return;
        }

        // The walk runs off the caller's thread with a fresh tracker. Index -1 makes the first
        // tryLoadAt read adIds[0].
        WorkerThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                AdLoadTracker loadTracker = new AdLoadTracker();
                tryLoadAt(adIds, -1, config, loadTracker, request, loaderCallback);
            }
        });
    }

    protected boolean isSdkAvailable(PlatformConfig config) {
        return true;
    }

    protected void logAd(String msg, AdStyle adStyle) {
        // Appending an empty string turns a null style into the text "null".
        LogUtils.logDebug("Ad_SDK", String.format("[module:%d] --[广告类型:%s]--[adStyle:%s]--%s", moduleId, adType, adStyle + "", msg));
    }

    abstract String getAdTypeName();

    // Loads the unit id after the given index; empty ids are skipped, and past the last id the tracker is handed back.
    protected void tryLoadAt(String[] adIds, final int index, final PlatformConfig config, final AdLoadTracker loadTracker, final AdItem manager, final LoaderCallback loaderCallback) {
        // Worked example: with adIds {"a", "", "b"}, index -1 loads "a". Its result calls
        // tryLoadAt with index 0, which skips the empty entry at 1 and loads "b". After that,
        // nextPos 3 reaches the length 3 and the tracker is returned.
        int nextPos = index + 1;
        if (adIds.length <= nextPos) {
            loaderCallback.onLoaded(loadTracker);
            return;
        }
        final String adId = StringUtils.getString((Object) adIds[nextPos]);
        if (TextUtils.isEmpty(adId)) {
            tryLoadAt(adIds, nextPos, config, loadTracker, manager, loaderCallback);
            return;
        }

        final long loadStartTime = System.currentTimeMillis();
        final AdStyle palform = config.getAdStyle();
        // Each unit id gets its own timer. onAdLoaded and onAdFailed check its timed-out state so
        // they can ignore a result that arrives after the timeout.
        final AdListener timer = new AdListener(palform);
        timer.startTimer(TimeoutConfig.getTimeoutMillis(createAdWrapper(manager)), new AdListener.TimeoutCallback() {
            @Override
            public void onTimeout() {
                if (LogUtils.isLogEnabled()) {
                    logAd("广告加载超时，adId=" + adId, config.getAdStyle());
                }
                // A timeout abandons the whole config with onLoaded(null). Later ids are not
                // tried, and whatever the tracker already holds is not passed on.
                loaderCallback.onLoaded(null);
                AdEventReporter.reportAdRequestOut(manager, adId, timer).send();
                timer.cancel();
            }
        }, null);

        // Only one hook runs, chosen by style. If the style matches none of these branches, the
        // timer is started but no load happens.
        if (config.getAdStyle().isBannerAd()) {
            if (LogUtils.isLogEnabled()) {
                logAd("加载banner广告", config.getAdStyle());
            }
            loadBanner(adIds, config, loadTracker, manager, loaderCallback, nextPos, adId, loadStartTime, timer);
        } else if (config.getAdStyle().isInterstitial()) {
            if (LogUtils.isLogEnabled()) {
                logAd("加载Full广告", config.getAdStyle());
            }
            // These two interstitial kinds call loadInterstitial on a newly started thread instead
            // of the current one.
            if (config.getAdStyle().isUnityInterstitialVideo() || config.getAdStyle().isMopubInterstitial()) {
                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        loadInterstitial(adIds, config, loadTracker, manager, loaderCallback, nextPos, adId, loadStartTime, timer);
                    }
                };
                Thread th = new Thread(r);
                th.start();
            } else {
                loadInterstitial(adIds, config, loadTracker, manager, loaderCallback, nextPos, adId, loadStartTime, timer);
            }
        } else if (config.getAdStyle().isNativeAd()) {
            if (LogUtils.isLogEnabled()) {
                logAd("加载Native广告", config.getAdStyle());
            }
            loadNative(adIds, config, loadTracker, manager, loaderCallback, nextPos, adId, loadStartTime, timer);
        } else if (config.getAdStyle().isRewardsVedioAd()) {
            if (LogUtils.isLogEnabled()) {
                logAd("加载RewardsVedio广告", config.getAdStyle());
            }
            loadRewardVideo(adIds, config, loadTracker, manager, loaderCallback, nextPos, adId, loadStartTime, timer);
        }
    }

    /**
     * Supplies the TimeoutConfig that sets the timeout for each unit id.
     */
    abstract TimeoutConfig createAdWrapper(AdItem manager);

    /**
     * The base hooks only report the request. Subclasses call super first and then start the SDK
     * load, passing nextPos as index so that the result resumes the walk after this id.
     */
    protected void loadBanner(String[] adIds, PlatformConfig config, AdLoadTracker loadTracker, AdItem manager, LoaderCallback loaderCallback, int nextPos, String adId, long loadStartTime, AdListener timer) {
        AdEventReporter.reportAdRequest(manager, config.getAdStyle(), adId, null).send();
    }

    protected void loadInterstitial(String[] adIds, PlatformConfig config, AdLoadTracker loadTracker, AdItem manager, LoaderCallback loaderCallback, int nextPos, String adId, long loadStartTime, AdListener timer) {
        AdEventReporter.reportAdRequest(manager, config.getAdStyle(), adId, null).send();
    }

    protected void loadNative(String[] adIds, PlatformConfig config, AdLoadTracker loadTracker, AdItem manager, LoaderCallback loaderCallback, int nextPos, String adId, long loadStartTime, AdListener timer) {
        AdEventReporter.reportAdRequest(manager, config.getAdStyle(), adId, null).send();
    }

    protected void loadRewardVideo(String[] adIds, PlatformConfig config, AdLoadTracker loadTracker, AdItem manager, LoaderCallback loaderCallback, int nextPos, String adId, long loadStartTime, AdListener timer) {
        AdEventReporter.reportAdRequest(manager, config.getAdStyle(), adId, null).send();
    }

    /**
     * adItem goes into the report, and adItem2 is what gets stored in the tracker under adId.
     */
    protected void onAdLoaded(AdItem manager, AdStyle palform, String adId, Object adItem, long loadStartTime, AdListener timer, AdLoadTracker loadTracker, Object adItem2, PlatformConfig config, String[] adIds, int index, LoaderCallback loaderCallback) {
        long loadTime = System.currentTimeMillis() - loadStartTime;
        AdEventReporter.reportAdRequestRetry(manager, palform, adId, adItem, loadTime).send();
        // A late result is still reported but is not stored and does not continue the walk,
        // because the timeout has already ended this config.
        if (timer.isTimedOut()) {
            if (LogUtils.isLogEnabled()) {
                logAd("onAdLoaded-已经超时，adId=" + adId, palform);
            }
            return;
        }
        if (LogUtils.isLogEnabled()) {
            logAd("取消定时任务，adId=" + adId, palform);
        }
        timer.cancel();
        // The finally block makes the walk continue to the next id even if storing the ad throws.
        try {
            List<Object> tmpList = new ArrayList<Object>();
            tmpList.add(adItem2);
            loadTracker.setAdViews(adId, tmpList);
            loadTracker.setLoaded(manager, config, null);
            logAd("onAdLoaded，adId=" + adId + "-adViewSize=" + tmpList.size() + "-adView=" + adItem2, palform);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            tryLoadAt(adIds, index, config, loadTracker, manager, loaderCallback);
        }
    }

    protected void onAdFailed(AdItem manager, AdStyle palform, String adId, Object adItem, long loadStartTime, String reason, String[] adIds, int index, PlatformConfig config, AdLoadTracker loadTracker, LoaderCallback loaderCallback, AdListener timer) {
        long loadTime = System.currentTimeMillis() - loadStartTime;
        AdEventReporter.reportAdRequestFailure(manager, palform, adId, adItem, loadTime, reason).send();

        if (LogUtils.isLogEnabled()) {
            logAd("onAdFailed，adId=" + adId + "--reson:" + reason, palform);
        }

        // As in onAdLoaded, a failure that arrives after the timeout stops here, so the walk is
        // not advanced twice.
        if (timer.isTimedOut()) {
            if (LogUtils.isLogEnabled()) {
                logAd("已经超时，adId=" + adId, palform);
            }
            return;
        }

        if (LogUtils.isLogEnabled()) {
            logAd("取消定时任务，adId=" + adId, palform);
        }
        timer.cancel();
        tryLoadAt(adIds, index, config, loadTracker, manager, loaderCallback);
    }

    protected void onAdClosed(AdItem manager, AdLoadTracker loadTracker, AdStyle palform, String adId, Object adItem, LoaderCallback loaderCallback, Object adView) {
        // Event times come from the tracker, keyed by the same adView object that is passed on to
        // the callback.
        long closeTime = loadTracker.getCloseTime(adView);
        AdEventReporter.reportAdClose(manager, palform, adId, adItem, closeTime).send();
        if (LogUtils.isLogEnabled()) {
            logAd("onAdClosed，adId=" + adId, palform);
        }
        loaderCallback.onClose(adView);
    }

    protected void onAdClicked(AdItem manager, AdLoadTracker loadTracker, AdStyle palform, String adId, Object adItem, LoaderCallback loaderCallback, Object adView) {
        long clickTime = loadTracker.getClickTime(adView);
        AdEventReporter.reportAdClick(manager, palform, adId, adItem, clickTime).send();
        loaderCallback.onClick(adView);
        if (LogUtils.isLogEnabled()) {
            logAd("onAdClicked，adId=" + adId, palform);
        }
    }

    protected void onAdShowed(AdItem manager, AdLoadTracker loadTracker, AdStyle palform, String adId, Object adItem, LoaderCallback loaderCallback, Object adView) {
        long showTime = loadTracker.getShowTime(adView);
        AdEventReporter.reportAdShow(manager, palform, adId, adItem, showTime).send();
        loaderCallback.onShow(adView);
        if (LogUtils.isLogEnabled()) {
            logAd("onAdShowed，adId=" + adId + ",time=" + showTime, palform);
        }
    }

    protected void onRewarded(AdItem manager, AdLoadTracker loadTracker, AdStyle palform, String adId, Object adItem, LoaderCallback loaderCallback, Object adView, Object item) {
        // item supplies the reward time and also the payload set on the RewardBuilder.
        long rewardTime = loadTracker.getRewardTime(item);
        AdEventReporter.reportRewarded(manager, palform, adId, adItem, rewardTime).send();
        RewardBuilder gv = new RewardBuilder();
        gv.setReward(item);
        // A Unity video that did not finish does not earn the reward
        if (item != null && item instanceof UnityAds.FinishState) {
            if (item != UnityAds.FinishState.COMPLETED) {
                gv.markIncomplete();
            }
        }
        // Reaches the app only when its listener implements AdEventCallback, as
        // LoaderCallback.onEvent checks.
        loaderCallback.onEvent(adView, gv);
        if (LogUtils.isLogEnabled()) {
            logAd("onRewarded，adId=" + adId, palform);
        }
    }
}
