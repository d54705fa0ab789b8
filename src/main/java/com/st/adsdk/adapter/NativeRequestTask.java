/*
 * Runnable that MopubRequest posts to the main looper to build a MoPubNative request for one unit
 * id and start it, with NativeListener2 receiving the result. Its final fields hold the request
 * state that the listener and NativeEventListener read back. Assets and location come from
 * MopubParams and keywords come from requestNative; if makeRequest throws, the callback gets null
 * unless the timeout already fired.
 */
package com.st.adsdk.adapter;

import android.location.Location;

import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.RequestParameters;
import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdItem;
import com.st.adsdk.adapter.AdLoadDispatcher.LoaderCallback;
import com.st.adsdk.AdStyle;

import java.util.EnumSet;

import unnamed.AdEventReporter;
import unnamed.AdListener;
import unnamed.AdLoadTracker;
import unnamed.MopubParams;
import unnamed.PlatformConfig;

class NativeRequestTask implements Runnable {

    final MopubParams options;
    final AdItem adItem;
    final String adUnitId;
    final long startTime;
    final AdListener adListener;
    final AdLoadTracker tracker;
    final PlatformConfig platformConfig;
    final LoaderCallback callback;
    final MoPubAdRenderer renderer;
    final String keywords;

    final MopubRequest outer;

    NativeRequestTask(MopubRequest outer, MopubParams options, AdItem adItem, String adUnitId, long startTime, AdListener adListener, AdLoadTracker tracker, PlatformConfig platformConfig, LoaderCallback callback, MoPubAdRenderer renderer, String keywords) {
        this.outer = outer;
        this.options = options;
        this.adItem = adItem;
        this.adUnitId = adUnitId;
        this.startTime = startTime;
        this.adListener = adListener;
        this.tracker = tracker;
        this.platformConfig = platformConfig;
        this.callback = callback;
        this.renderer = renderer;
        this.keywords = keywords;
    }

    @Override
    public void run() {

        EnumSet<RequestParameters.NativeAdAsset> assets;
        // options is non-null here because requestNative posts this task only after finding a
        // renderer in it; with no desiredAssets, six default assets are requested.
        if (options.desiredAssets != null) {
            assets = options.desiredAssets;

        } else {
            assets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.STAR_RATING);
        }

        Location location = options.location;

        // The listener is given at construction, so the outcome goes to a NativeListener2 that
        // holds this task.
        MoPubNative mNativeAd = new MoPubNative(adItem.getContext(), adUnitId, new NativeListener2(this));

        // requestNative posts this task only when a renderer exists, so a non-null renderer is
        // registered before the request.
        mNativeAd.registerAdRenderer(renderer);

        RequestParameters params = new RequestParameters.Builder()
                .keywords(keywords)
                .location(location)
                .desiredAssets(assets)
                .build();

        // Only makeRequest is guarded here; the request report is sent only if it returns without
        // throwing.
        try {
            mNativeAd.makeRequest(params);
            AdEventReporter.reportAdRequest(adItem, AdStyle.mopub_native, adUnitId, null).send();

        } catch (Throwable e) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("Ad_SDK", "[mId:" + platformConfig.getModuleId()
                        + "]requestMopubNative(Exception):", e);
            }

            // Cancel before answering with null so the timeout does not answer as well.
            if (!adListener.isTimedOut()) {
                adListener.cancel();
                callback.onLoaded((AdLoadTracker) null);
            }

        }

    }
}
