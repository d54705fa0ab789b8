/*
 * Adapts the Mintegral SDK to the shared loader base for interstitial, interstitial video and
 * native ads. Each public load method calls its super method, builds an SDK handler from the ad id
 * and wraps it in a holder. It then attaches a listener that maps SDK events onto the base class's
 * loaded, failed, shown, clicked and closed callbacks, and starts the load. Interstitial loading
 * is split by ad style into a plain interstitial path and a video path. No flag filters repeated
 * load callbacks, so each SDK event is forwarded as it arrives.
 */
package com.st.adsdk.adapter;

import android.app.Activity;
import android.content.Context;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;
import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdItem;
import com.st.adsdk.adapter.AdLoadDispatcher.LoaderCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdListener;
import unnamed.AdLoadTracker;
import unnamed.InterstitialHolder2;
import unnamed.InterstitialVideoHolder;
import unnamed.NativeAdHolder2;
import unnamed.PlatformConfig;
import unnamed.TimeoutConfig;

public class MintegralAdapter extends BaseAdLoader {

    /**
     * Only a Mintegral ad style adds the SDK entry class; any other style returns false after
     * logging. Class.forName throws when the class is absent, and the Throwable catch turns that
     * into false.
     */
    @Override
    protected boolean isSdkAvailable(PlatformConfig pfCfg) {
        List<String> classNames = new ArrayList<>();
        try {
            if (pfCfg.getAdStyle().isMtg()) {
                classNames.add("com.mintegral.msdk.MIntegralSDK");
            }
            if (classNames.isEmpty()) {
                if (LogUtils.isLogEnabled()) {
                    logAd("缺少MTGSdk", pfCfg.getAdStyle());
                }
                return false;
            }

            for (String className : classNames) {
                Class.forName(className);
            }
            return true;
        } catch (Throwable e) {
            if (LogUtils.isLogEnabled()) {
                String err = e.toString();
                logAd("缺少MTGSdk" + "--error:" + err, pfCfg.getAdStyle());
            }
            return false;
        }
    }

    @Override
    String getAdTypeName() {
        return "mtg";
    }

    /**
     * No wrapper is built; the ad item's own timeout settings are returned.
     */
    @Override
    TimeoutConfig createAdWrapper(AdItem adItem) {
        return adItem.getTimeoutConfig();
    }

    @Override
    protected void loadInterstitial(String[] ids, PlatformConfig pfCfg, AdLoadTracker adLoadTracker, AdItem adItem, LoaderCallback adLoadCallback, int slot, String adId, long timeout, AdListener adListener) {
        // After the base call, styles flagged as Mintegral interstitial take the plain handler
        // path. All others take the interstitial video path, which needs an Activity context.
        super.loadInterstitial(ids, pfCfg, adLoadTracker, adItem, adLoadCallback, slot, adId, timeout, adListener);
        if (pfCfg.getAdStyle().isMtgInterstitial()) {
            loadInterstitial2(ids, pfCfg, adLoadTracker, adItem, adLoadCallback, slot, adId, timeout, adListener);
            return;
        }
        loadInterstitialVideo(ids, pfCfg, adLoadTracker, adItem, adLoadCallback, slot, adId, timeout, adListener);
    }

    /**
     * Passes the ad id to MTGInterstitialHandler under the "unit_id" key and then preloads.
     * Success, failure, show, close and click map straight onto the base callbacks with the same
     * holder, while a show failure reports nothing.
     */
    private void loadInterstitial2(final String[] ids,
                                   final PlatformConfig pfCfg,
                                   final AdLoadTracker adLoadTracker,
                                   final AdItem adItem,
                                   final LoaderCallback adLoadCallback,
                                   final int slot,
                                   final String adId,
                                   final long timeout,
                                   final AdListener adListener) {
        Context context = adItem.getContext();
        HashMap<String, Object> nativeProperties = new HashMap<>();
        nativeProperties.put("unit_id", adId);
        MTGInterstitialHandler mtgInterstitialHandler = new MTGInterstitialHandler(context, nativeProperties);
        final InterstitialHolder2 interstitialHolder = new InterstitialHolder2(mtgInterstitialHandler);
        mtgInterstitialHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess() {
                MintegralAdapter.super.onAdLoaded(adItem, pfCfg.getAdStyle(), adId, null, timeout, adListener, adLoadTracker, interstitialHolder, pfCfg, ids, slot, adLoadCallback);
            }

            @Override
            public void onInterstitialLoadFail(String s) {
                // The "" + s concatenation turns a null message into the string "null" instead of
                // passing null as the reason.
                MintegralAdapter.super.onAdFailed(adItem, pfCfg.getAdStyle(), adId, null, timeout, "" + s, ids, slot, pfCfg, adLoadTracker, adLoadCallback, adListener);
            }

            @Override
            public void onInterstitialShowSuccess() {
                MintegralAdapter.super.onAdShowed(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, interstitialHolder);
            }

            @Override
            public void onInterstitialShowFail(String s) {
            }

            @Override
            public void onInterstitialClosed() {
                MintegralAdapter.super.onAdClosed(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, interstitialHolder);
            }

            @Override
            public void onInterstitialAdClick() {
                MintegralAdapter.super.onAdClicked(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, interstitialHolder);
            }
        });
        mtgInterstitialHandler.preload();
    }

    private void loadInterstitialVideo(final String[] ids,
                                       final PlatformConfig pfCfg,
                                       final AdLoadTracker adLoadTracker,
                                       final AdItem adItem,
                                       final LoaderCallback adLoadCallback,
                                       final int slot,
                                       final String adId,
                                       final long timeout,
                                       final AdListener adListener) {
        Context context = adItem.getContext();
        // Fails at once without creating any SDK object when the item's context is not an
        // Activity, for example an application context. The base failure is reported with a fixed
        // reason.
        if (!(context instanceof Activity)) {
            super.onAdFailed(adItem, pfCfg.getAdStyle(), adId, null, timeout, "context is not an Activity", ids, slot, pfCfg, adLoadTracker, adLoadCallback, adListener);
            return;
        }
        Activity activity = (Activity) context;
        MTGInterstitialVideoHandler inVideoHandler = new MTGInterstitialVideoHandler(activity, adId);
        final InterstitialVideoHolder interstitialVideoHolder = new InterstitialVideoHolder(inVideoHandler);
        inVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(String s) {

            }

            @Override
            public void onVideoLoadSuccess(String s) {
                MintegralAdapter.super.onAdLoaded(adItem, pfCfg.getAdStyle(), adId, null, timeout, adListener, adLoadTracker, interstitialVideoHolder, pfCfg, ids, slot, adLoadCallback);
            }

            @Override
            public void onVideoLoadFail(String s) {
                MintegralAdapter.super.onAdFailed(adItem, pfCfg.getAdStyle(), adId, null, timeout, "" + s, ids, slot, pfCfg, adLoadTracker, adLoadCallback, adListener);
            }

            @Override
            public void onAdShow() {
                MintegralAdapter.super.onAdShowed(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, interstitialVideoHolder);
            }

            @Override
            public void onAdClose(boolean b) {
                MintegralAdapter.super.onAdClosed(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, interstitialVideoHolder);
            }

            @Override
            public void onShowFail(String s) {

            }

            @Override
            public void onVideoAdClicked(String s) {
                MintegralAdapter.super.onAdClicked(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, interstitialVideoHolder);
            }

            @Override
            public void onVideoComplete(String s) {

            }

            @Override
            public void onEndcardShow(String s) {

            }
        });
        inVideoHandler.load();
    }

    /**
     * Builds handler properties from the ad id with MtgNativeHandler.getNativeProperties and wraps
     * the handler in a holder that carries the current Campaign.
     */
    @Override
    protected void loadNative(final String[] ids,
                              final PlatformConfig pfCfg,
                              final AdLoadTracker adLoadTracker,
                              final AdItem adItem,
                              final LoaderCallback adLoadCallback,
                              final int slot,
                              final String adId,
                              final long timeout,
                              final AdListener adListener) {
        super.loadNative(ids, pfCfg, adLoadTracker, adItem, adLoadCallback, slot, adId, timeout, adListener);
        Context context = adItem.getContext();

        Map<String, Object> nativeProperties = MtgNativeHandler.getNativeProperties(adId);
        MtgNativeHandler mtgNativeHandler = new MtgNativeHandler(nativeProperties, context);
        final NativeAdHolder2 nativeAdHolder = new NativeAdHolder2(mtgNativeHandler);
        mtgNativeHandler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> list, int i) {
                // Only a non-empty list reports a load, using its first campaign. A null or empty
                // list reports neither success nor failure.
                if (list != null && list.size() > 0) {
                    Campaign campaign = list.get(0);   //能获得单个Campaign对象，即可利用Campaign的getter方法获取属性值
                    nativeAdHolder.setCampaign(campaign);
                    MintegralAdapter.super.onAdLoaded(adItem, pfCfg.getAdStyle(), adId, null, timeout, adListener, adLoadTracker, nativeAdHolder, pfCfg, ids, slot, adLoadCallback);
                }
            }

            @Override
            public void onAdLoadError(String s) {
                MintegralAdapter.super.onAdFailed(adItem, pfCfg.getAdStyle(), adId, null, timeout, "" + s, ids, slot, pfCfg, adLoadTracker, adLoadCallback, adListener);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                // The clicked campaign replaces the stored one before the click is reported, so
                // the holder refers to the ad that was clicked.
                nativeAdHolder.setCampaign(campaign);
                MintegralAdapter.super.onAdClicked(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, nativeAdHolder);
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {

            }

            @Override
            public void onLoggingImpression(int i) {

            }
        });

        mtgNativeHandler.load(); //开始加载广告
    }
}
