/*
 * Runnable that MopubRequest posts to the main looper to create one MoPubView for a unit id,
 * attach a BannerListener and start the load. Its final fields are the request state the listener
 * reads back: item, timer, callback, start time and tracker. If the view cannot be built, it
 * answers the callback with null itself unless the timeout already did, and sends no request
 * event.
 */
package com.st.adsdk.adapter;

import com.mopub.mobileads.MoPubView;
import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdItem;
import com.st.adsdk.adapter.AdLoadDispatcher.LoaderCallback;
import com.st.adsdk.AdStyle;

import unnamed.AdEventReporter;
import unnamed.AdListener;
import unnamed.AdLoadTracker;
import unnamed.MopubParams;
import unnamed.PlatformConfig;

class BannerRequestTask implements Runnable {
    final AdItem adItem;
    final AdListener adListener;
    final String adUnitId;
    final LoaderCallback callback;
    final PlatformConfig platformConfig;
    final long startTime;
    final AdLoadTracker tracker;

    final MopubRequest outer;

    BannerRequestTask(MopubRequest outer, AdItem adItem, PlatformConfig platformConfig, AdListener adListener, LoaderCallback callback, String adUnitId, long startTime, AdLoadTracker tracker) {
        this.outer = outer;
        this.adItem = adItem;
        this.platformConfig = platformConfig;
        this.adListener = adListener;
        this.callback = callback;
        this.adUnitId = adUnitId;
        this.startTime = startTime;
        this.tracker = tracker;
    }

    @Override
    public void run() {

        MopubParams mopubOptions = adItem.getMopubParams();
        // Keywords stay null when the item carries no MopubParams.
        String keywords = null;

        if (mopubOptions != null) {
            keywords = mopubOptions.keywords;

        }

        MoPubView banner = null;
        // Any Throwable from the constructor is logged and leaves banner null, which the next
        // block turns into a null result.
        try {
            banner = new MoPubView(adItem.getContext());
        } catch (Throwable e) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                        + "]requestMopubBanner(Throwable):", e);
            }
        }
        if (banner == null) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logWarn("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                        , "]requestMopubBanner(Failed to load Ad)");
            }

            // Cancel before answering so the timeout cannot answer a second time; after a timeout
            // nothing is sent.
            if (!adListener.isTimedOut()) {
                adListener.cancel();
                callback.onLoaded((AdLoadTracker) null);
            }
            return;
        }

        banner.setAdUnitId(adUnitId);
        banner.setKeywords(keywords);

        // The listener gets this task, so every callback reads the same tracker, timer and
        // callback.
        banner.setBannerAdListener(new BannerListener(this));

        banner.loadAd();

        // The request event is sent once loadAd has returned; the outcome arrives later through
        // the listener.
        AdEventReporter.reportAdRequest(adItem, AdStyle.mopub_banner, adUnitId, null).send();

    }
}
