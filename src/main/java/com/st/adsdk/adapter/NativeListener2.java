/*
 * Receives the MoPubNative load result for one NativeRequestTask, acting only on the first of
 * onNativeLoad or onNativeFail. While the task's timer has not fired, a success cancels it, stores
 * the ad in the tracker, marks it loaded, attaches a NativeEventListener and hands the tracker
 * over, while a failure cancels and hands over null. A native ad that loads after the timeout is
 * destroyed.
 */
package com.st.adsdk.adapter;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdStyle;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdEventReporter;
import unnamed.AdLoadTracker;

class NativeListener2 implements MoPubNative.MoPubNativeNetworkListener {

    final NativeRequestTask task;
    private boolean loaded;

    NativeListener2(NativeRequestTask task) {
        this.task = task;
        loaded = false;
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {

        if (!loaded) {
            loaded = true;
            // The report with elapsed time is sent before the timeout check, so late loads are
            // reported too.
            AdEventReporter.reportAdRequestRetry(task.adItem, AdStyle.mopub_native, task.adUnitId, null, System.currentTimeMillis() - task.startTime).send();

            if (task.adListener.isTimedOut()) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

            } else {
                task.adListener.cancel();

                List<Object> objs = new ArrayList<>();
                objs.add(nativeAd);
                task.tracker.setAdViews(task.adUnitId, objs);

                if (LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("Ad_SDK", "[mId:" + task.platformConfig.getModuleId()
                            , "]requestMopubNative(onAdLoaded),adUnitId:", task.adUnitId
                    );
                }
                task.tracker.setLoaded(task.adItem, task.platformConfig, null);

                // The event listener is attached before the callback receives the tracker, so
                // impressions and clicks after the hand-over are reported.
                nativeAd.setMoPubNativeEventListener(new NativeEventListener(this, nativeAd));
                task.callback.onLoaded(task.tracker);

            }

        }
    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        if (!loaded) {
            loaded = true;

            // nativeErrorCode is dereferenced here, so the SDK is expected to pass a non-null
            // code.
            String errorMsg = nativeErrorCode.toString();

            AdEventReporter.reportAdRequestFailure(task.adItem, AdStyle.mopub_native, task.adUnitId, null, System.currentTimeMillis() - task.startTime, "mopub_error:" + errorMsg).send();

            if (LogUtils.isLogEnabled()) {
                LogUtils.logWarn("Ad_SDK", "[mId:" + task.platformConfig.getModuleId()
                        , "]requestMopubNative(Failed to load Ad),adUnitId:", task.adUnitId
                        , ", errorMsg:", errorMsg
                        , ")");
            }

            // A failure after the timeout only reports and logs; the callback already got null.
            if (!task.adListener.isTimedOut()) {
                task.adListener.cancel();
                task.callback.onLoaded((AdLoadTracker) null);
            }

        }
    }
}
