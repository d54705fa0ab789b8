/*
 * Runnable that MopubRequest posts to the main looper to build a MoPubInterstitial for the stored
 * unit id and start its load, with InterstitialListener2 handling the results. The interstitial is
 * built with the Activity from NActivity.getInstance(), which MopubRequest tries to launch before
 * posting this task. If no activity exists or construction fails, it answers the callback with
 * null unless the timeout already fired, and returns without sending a request event.
 */
package com.st.adsdk.adapter;

import com.mopub.mobileads.MoPubInterstitial;
import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdItem;
import com.st.adsdk.adapter.AdLoadDispatcher.LoaderCallback;
import com.st.adsdk.AdStyle;
import com.st.adsdk.NActivity;

import unnamed.AdEventReporter;
import unnamed.AdListener;
import unnamed.AdLoadTracker;
import unnamed.MopubParams;
import unnamed.PlatformConfig;

class InterstitialRequestTask implements Runnable {
    final PlatformConfig platformConfig;
    final LoaderCallback callback;
    final AdListener adListener;
    final AdItem adItem;
    final String adUnitId;
    final long startTime;
    final AdLoadTracker tracker;

    final MopubRequest outer;

    InterstitialRequestTask(MopubRequest outer, PlatformConfig platformConfig, LoaderCallback callback, AdListener adListener, AdItem adItem, String adUnitId, long startTime, AdLoadTracker tracker) {
        this.outer = outer;
        this.platformConfig = platformConfig;
        this.callback = callback;
        this.adListener = adListener;
        this.adItem = adItem;
        this.adUnitId = adUnitId;
        this.startTime = startTime;
        this.tracker = tracker;
    }

    @Override
    public void run() {

        //获取保存在NActivity中的Activity对象
        NActivity activity = NActivity.getInstance();

        // The activity can still be null here if NActivity had not started when the wait in
        // MopubRequest ended, for example after its 4000 ms timer.
        LogUtils.logDebug("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                , "]requestMopubFull check activity:" + activity);

        if (activity == null) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logWarn("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                        , "]requestMopubFull( fail InterstitialAd needs Activity!)");
            }

            // Without an activity no interstitial is created and no request event is sent; the
            // callback gets null only if the timeout has not fired.
            if (!adListener.isTimedOut()) {
                callback.onLoaded((AdLoadTracker) null);

                adListener.cancel();
            }
            return;
        }

        MopubParams mopubOptions = adItem.getMopubParams();
        // Keywords stay null when the item carries no MopubParams.
        String keywords = null;

        if (mopubOptions != null) {
            keywords = mopubOptions.keywords;

        }

        MoPubInterstitial mInterstitial = null;
        // Any Throwable from the constructor is logged and leaves mInterstitial null, handled as a
        // failed load just below.
        try {
            mInterstitial = new MoPubInterstitial(activity, adUnitId);
        } catch (Throwable e) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                        + "]requestMopubFull(Throwable):", e);
            }
        }
        if (mInterstitial == null) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logWarn("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                        , "]requestMopubFull(MoPubInterstitial Failed to load Ad)");
            }

            // Cancel before answering so the timeout cannot answer a second time.
            if (!adListener.isTimedOut()) {
                adListener.cancel();
                callback.onLoaded((AdLoadTracker) null);
            }
            return;
        }

        mInterstitial.setKeywords(keywords);

        // Each task gets a fresh listener with its own loaded flag, bound to this task's tracker
        // and callback.
        mInterstitial.setInterstitialAdListener(new InterstitialListener2(this));

        mInterstitial.load();

        // The request event is sent once load() has returned; success or failure comes later
        // through the listener.
        AdEventReporter.reportAdRequest(adItem, AdStyle.mopub_interstitial, adUnitId, null).send();

    }
}
