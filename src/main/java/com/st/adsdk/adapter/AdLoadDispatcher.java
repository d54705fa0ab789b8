/*
 * Starts the load for one ad request and falls back through the slot's platform configs until one
 * fills or none are left. dispatchLoad takes the next config. It skips configs whose style is
 * missing, unknown, not allowed for the request's position or filter key, or not matched by any
 * loader, by calling itself again. Otherwise it builds the loader that matches the style and hands
 * it a LoaderCallback wrapping the AdItem. That callback sends a null or empty result back into
 * dispatchLoad, and passes successes, errors and display events on to the AdItem's listener.
 */
package com.st.adsdk.adapter;

import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdError;
import com.st.adsdk.AdItem;
import com.st.adsdk.AdStyle;

import unnamed.AdCallback;
import unnamed.AdEventCallback;
import unnamed.AdEventReporter;
import unnamed.AdLoadTracker;
import unnamed.PlatformConfig;
import unnamed.RewardBuilder;

public class AdLoadDispatcher {

    /**
     * Shared by every caller. It is created on the first getInstance call.
     */
    private static AdLoadDispatcher instance;

    public static AdLoadDispatcher getInstance() {
        if (instance == null) {
            instance = new AdLoadDispatcher();
        }
        return instance;
    }

    private AdLoadDispatcher() {
    }

    // Each call takes the slot's next platform config; unusable ones are skipped by calling again.
    public void dispatchLoad(final AdItem manager) {
        int mId = manager.getId();
        AdCallback listener = manager.getListener();
        PlatformConfig config = manager.getSlot().nextPlatformConfig();
        // A null config means the slot has no configs left. This is the only place where
        // dispatchLoad itself ends the chain: the listener gets ControlFinish and a load failure
        // is reported.
        if (config == null) {
            if (listener != null) {
                listener.onError(AdError.ControlFinish);
            }
            AdEventReporter.reportLoadFailure(manager, AdError.ControlFinish);
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + mId, "]loadAd(failure:", ", adIndex:" + manager.getSlot().index, ", fail:" + AdError.ControlFinish.toString(), ")");
            }
            return;
        }
        AdStyle adStyle = config.getAdStyle();
        // Each recursive call consumes one more config, so the recursion stops once
        // nextPlatformConfig returns null.
        if (adStyle == null || adStyle == AdStyle.unknown) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + mId, "]loadAd(配置中AdStyle错误或不支持，index:" + manager.getSlot().index, ",下一条)");
            }
            dispatchLoad(manager);
            return;
        }
        // The request's position and filter key must both be accepted by the config. If either is
        // rejected, the config is skipped.
        if (!config.isPositionAllowed(manager.getPosition())
                || !config.isFilterKeyAllowed(manager.getFilterKey())) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + mId, "]客户端不支持或者被过滤的样式:" + adStyle, ",index:" + manager.getSlot().index, ",下一条)");
            }
            dispatchLoad(manager);
            return;
        }
        try {
            // Only the first style predicate that matches picks the loader. If a style satisfies
            // more than one predicate, the order of these checks decides which loader runs.
            if (adStyle.isFbAd()) {
                BaseAdLoader loader = new FbLoader();
                loader.loadAd(new LoaderCallback(manager));
            } else if (adStyle.isAdmobAd()) {
                BaseAdLoader loader = new AdmobLoader();
                loader.loadAd(new LoaderCallback(manager));
            } else if (adStyle.isMopubAd()) {
                BaseAdLoader loader = new MopubRequest();
                loader.loadAd(new LoaderCallback(manager));
            } else if (adStyle.isUnityAd()) {
                BaseAdLoader loader = new UnityRequest();
                loader.loadAd(new LoaderCallback(manager));
            } else if (adStyle.isUPLTVRewardsVedio()) {
                BaseAdLoader loader = new UpltvRewardVideoLoader();
                loader.loadAd(new LoaderCallback(manager));
            } else if (adStyle.isApplovin()) {
                BaseAdLoader loader = new ApplovinAdapter();
                loader.loadAd(new LoaderCallback(manager));
            } else if (adStyle.isMtg()) {
                BaseAdLoader loader = new MintegralAdapter();
                loader.loadAd(new LoaderCallback(manager));
            } else if (adStyle.isVungle()) {
                BaseAdLoader loader = new VungleRequest();
                loader.loadAd(new LoaderCallback(manager));
            } else {
                // A style with no matching loader is skipped the same way as an invalid one.
                dispatchLoad(manager);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtils.isLogEnabled()) {
                LogUtils.logError("Ad_SDK", "[mId:" + mId + "]loadAd(error, " + e.getMessage() + ")", e);
            }
            dispatchLoad(manager);
        }
    }

    /**
     * Binds one AdItem to the loader running it. The listener is read once, when the callback is
     * built.
     */
    public class LoaderCallback implements AdEventCallback {
        private AdItem request;
        private AdCallback listener;

        private LoaderCallback(AdItem manager) {
            this.request = manager;
            this.listener = manager.getListener();
        }

        public AdItem getRequest() {
            return request;
        }

        @Override
        public void onLoaded(AdLoadTracker loadTracker) {
            // A null or empty tracker counts as no fill, and the next config is tried. This is how
            // every BaseAdLoader failure path advances the chain.
            if (loadTracker == null || loadTracker.isEmpty()) {
                dispatchLoad(request);
            } else {
                if (listener != null) {
                    listener.onLoaded(loadTracker);
                }
                AdEventReporter.reportLoadSuccess(request, loadTracker);
            }
        }

        @Override
        public void onError(AdError adError) {
            if (listener != null) {
                listener.onError(adError);
            }
            AdEventReporter.reportLoadFailure(request, adError);
            if (LogUtils.isLogEnabled()) {
                LogUtils.logWarn("Ad_SDK", "[mId:" + request.getId(), "]onAdFail(return, statusCode:" + adError.getCode(), ",detail:"
                        + adError.getMsg(), "," + adError.getOtherMsg(), ")");
            }
        }

        @Override
        public void onShow(Object target) {
            if (listener != null) {
                listener.onShow(target);
            }
        }

        @Override
        public void onClick(Object target) {
            if (listener != null) {
                listener.onClick(target);
            }
        }

        @Override
        public void onClose(Object target) {
            if (listener != null) {
                listener.onClose(target);
            }
        }

        @Override
        public void onEvent(Object target, RewardBuilder data) {
            if (listener != null) {
                // Reward events reach the listener only if it also implements AdEventCallback.
                // Otherwise they are dropped.
                if (listener instanceof AdEventCallback) {
                    ((AdEventCallback) listener).onEvent(target, data);
                }
            }
        }
    }
}
