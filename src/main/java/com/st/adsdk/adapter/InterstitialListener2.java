/*
 * Turns MoPub interstitial callbacks for one InterstitialRequestTask into event reports and
 * LoaderCallback calls. The first load result, success or failure, sets loaded, and later ones are
 * ignored. While the task's AdListener has not timed out, a success cancels the timer, stores the
 * interstitial in the shared AdLoadTracker, marks it loaded and hands the tracker over; a failure
 * cancels and hands over null. An interstitial that loads after the timeout is destroyed. Shown,
 * clicked and dismissed callbacks read elapsed times for the same interstitial from the tracker
 * and forward it as show, click and close events.
 */
package com.st.adsdk.adapter;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdStyle;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdEventReporter;
import unnamed.AdLoadTracker;

class InterstitialListener2 implements MoPubInterstitial.InterstitialAdListener {

    final InterstitialRequestTask task;
    /**
     * Guards the two load callbacks, so whichever arrives first decides the result and later ones
     * are ignored.
     */
    private boolean loaded;

    InterstitialListener2(InterstitialRequestTask task) {
        this.task = task;
        loaded = false;
    }

    //间接完成，再在此得到插屏广告
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        if (!loaded) {
            loaded = true;

            // Sent even when the timeout has already fired, with elapsed time since startTime: a
            // start at 1200 and a load at 4200 give 3000 ms.
            AdEventReporter.reportAdRequestRetry(task.adItem, AdStyle.mopub_interstitial, task.adUnitId, null, System.currentTimeMillis() - task.startTime).send();

            // A late interstitial is destroyed because the timeout has already answered the
            // callback with null.
            if (task.adListener.isTimedOut()) {
                if (interstitial != null) {
                    interstitial.destroy();
                }

            } else {
                task.adListener.cancel();

                List<Object> objs = new ArrayList<>();
                objs.add(interstitial);
                // The tracker, not this listener, carries the loaded interstitial to the caller,
                // keyed by the unit id.
                task.tracker.setAdViews(task.adUnitId, objs);

                if (LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("Ad_SDK", "[mId:" + task.platformConfig.getModuleId()
                            , ",adUnitId:", task.adUnitId
                            , "]requestMopubFull(onAdLoaded)");
                }

                task.tracker.setLoaded(task.adItem, task.platformConfig, null);
                task.callback.onLoaded(task.tracker);
            }

        }
    }

    //间接执行，再在此得到失败回调
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        if (!loaded) {
            loaded = true;

            // errorCode is dereferenced here, so the SDK is expected to pass a non-null code.
            String errorMsg = errorCode.toString();

            AdEventReporter.reportAdRequestFailure(task.adItem, AdStyle.mopub_interstitial, task.adUnitId, null, System.currentTimeMillis() - task.startTime, "mopub_error:" + errorMsg).send();

            if (LogUtils.isLogEnabled()) {
                LogUtils.logWarn("Ad_SDK", "[mId:" + task.platformConfig.getModuleId()
                        + "]requestMopubFull(Failed to load Ad),adUnitId:" + task.adUnitId
                        , ", errorMsg:", errorMsg
                        , ")");
            }

            // The failed interstitial is destroyed whether or not the timeout has fired.
            if (interstitial != null) {
                interstitial.destroy();
            }

            // Cancel, then answer with null; if the timeout already answered, nothing more is
            // sent.
            if (!task.adListener.isTimedOut()) {
                task.adListener.cancel();
                task.callback.onLoaded((AdLoadTracker) null);
            }

        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        // Show, click and close times are each read from the tracker entry for this interstitial.
        long pass = task.tracker.getShowTime(interstitial);

        AdEventReporter.reportAdShow(task.adItem, AdStyle.mopub_interstitial, task.adUnitId, null, pass).send();

        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug("Ad_SDK", "[mId:" + task.platformConfig.getModuleId()
                    , "]requestMopubFull(onInterstitialShown)"
                    , ",time=" + pass);
        }
        task.callback.onShow(interstitial);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        // The click time is reported to the event reporter but, unlike show and close, is not
        // included in the log line.
        long pass = task.tracker.getClickTime(interstitial);

        AdEventReporter.reportAdClick(task.adItem, AdStyle.mopub_interstitial, task.adUnitId, null, pass).send();

        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug("Ad_SDK", "[mId:" + task.platformConfig.getModuleId()
                    , "]requestMopubFull(onInterstitialClicked)");
        }
        task.callback.onClick(interstitial);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // Dismissal is reported and forwarded as a close event, using the tracker's close time.
        long pass = task.tracker.getCloseTime(interstitial);

        AdEventReporter.reportAdClose(task.adItem, AdStyle.mopub_interstitial, task.adUnitId, null, pass).send();

        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug("Ad_SDK", "[mId:" + task.platformConfig.getModuleId()
                    , "]requestMopubFull(onInterstitialDismissed)"
                    , ",time=" + pass);
        }
        task.callback.onClose(interstitial);
    }

}
