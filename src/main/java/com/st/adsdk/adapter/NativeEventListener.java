/*
 * Forwards impression and click events of one loaded native ad to the request that loaded it,
 * reached through NativeListener2's task. Each event reads an elapsed time for this ad from the
 * shared tracker, sends a report and passes the ad to the callback.
 */
package com.st.adsdk.adapter;

import android.view.View;

import com.mopub.nativeads.NativeAd;
import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdStyle;

import unnamed.AdEventReporter;

class NativeEventListener implements NativeAd.MoPubNativeEventListener {

    final NativeListener2 listener;
    final NativeAd ad;

    NativeEventListener(NativeListener2 listener, NativeAd ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void onImpression(View view) {
        // Impressions are reported and forwarded as show events, using the tracker's show time for
        // this ad.
        long pass = listener.task.tracker.getShowTime(ad);

        AdEventReporter.reportAdShow(listener.task.adItem, AdStyle.mopub_native, listener.task.adUnitId, null, pass).send();

        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug("Ad_SDK", "[mId:" + listener.task.platformConfig.getModuleId()
                    , "]requestMopubNative(onImpression)"
                    , ",time=" + pass);
        }
        listener.task.callback.onShow(ad);
    }

    @Override
    public void onClick(View view) {
        // The click time is read from the same tracker, keyed by this ad, that holds its show
        // time.
        long pass = listener.task.tracker.getClickTime(ad);

        AdEventReporter.reportAdClick(listener.task.adItem, AdStyle.mopub_native, listener.task.adUnitId, null, pass).send();

        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug("Ad_SDK", "[mId:" + listener.task.platformConfig.getModuleId()
                    , "]requestMopubNative(onClick)"
                    , ",time=" + pass);
        }
        listener.task.callback.onClick(ad);
    }
}
