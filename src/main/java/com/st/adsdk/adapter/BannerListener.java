/*
 * Receives MoPub banner callbacks for one BannerRequestTask and turns them into event reports and
 * LoaderCallback calls. The loaded flag lets the first load result, success or failure, through
 * and ignores any later one. A result reaches the callback only while the task's AdListener has
 * not timed out. On success it cancels the timer, stores the view in the shared AdLoadTracker,
 * marks the tracker loaded and hands it over; a banner that arrives after the timeout is destroyed
 * instead. Click and expand callbacks read elapsed times for the same view from that tracker,
 * report them and forward the view.
 */
package com.st.adsdk.adapter;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdStyle;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdEventReporter;
import unnamed.AdLoadTracker;

class BannerListener implements MoPubView.BannerAdListener {

    /**
     * Set by whichever of onBannerLoaded or onBannerFailed runs first, so a repeated load or
     * failure callback from the same view does nothing.
     */
    private boolean loaded;
    final BannerRequestTask task;

    BannerListener(BannerRequestTask task) {
        this.task = task;
        this.loaded = false;
    }

    @Override
    public void onBannerLoaded(MoPubView bannerView) {
        if (!loaded) {
            loaded = true;

            // Sent even when the timeout has already fired, carrying the load duration: startTime
            // 1000 and a load at 3500 give 2500 ms.
            AdEventReporter.reportAdRequestRetry(task.adItem, AdStyle.mopub_banner, task.adUnitId, null, System.currentTimeMillis() - task.startTime).send();

            // After a timeout the callback has already been answered with null, so the banner is
            // destroyed rather than handed out.
            if (task.adListener.isTimedOut()) {
                if (bannerView != null) {
                    bannerView.destroy();
                }

            } else {
                // Cancelling first keeps the timeout from also answering the callback after this
                // success.
                task.adListener.cancel();

                List<Object> objs = new ArrayList<>();
                objs.add(bannerView);
                // The click and expand handlers below look up times for this same view in the
                // tracker.
                task.tracker.setAdViews(task.adUnitId, objs);

                if (LogUtils.isLogEnabled()) {
                    LogUtils.logInfo("Ad_SDK", "[mId:" + task.platformConfig.getModuleId()
                            + "]requestMopubBanner(onAdLoaded)");
                }

                // The tracker is marked loaded before the callback receives it.
                task.tracker.setLoaded(task.adItem, task.platformConfig, null);
                task.callback.onLoaded(task.tracker);
            }

        }
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        if (!loaded) {
            loaded = true;

            String errorMsg = errorCode.toString();

            AdEventReporter.reportAdRequestFailure(task.adItem, AdStyle.mopub_banner, task.adUnitId, null, System.currentTimeMillis() - task.startTime, "mopub_error:" + errorMsg).send();

            if (LogUtils.isLogEnabled()) {
                LogUtils.logWarn("Ad_SDK", "[mId:" + task.platformConfig.getModuleId()
                        + "]requestMopubBanner(Failed to load Ad)"
                        + ",adUnitId:" + task.adUnitId
                        , ", errorMsg:", errorMsg
                        , ")");
            }

            // The failed view is destroyed whether or not the timeout has fired, since no view is
            // handed on with a null tracker.
            if (banner != null) {
                banner.destroy();
            }

            // Only the side that acts before the timeout answers; after a timeout the callback
            // already got null and nothing more is sent.
            if (!task.adListener.isTimedOut()) {
                task.adListener.cancel();
                task.callback.onLoaded((AdLoadTracker) null);
            }

        }
    }

    @Override
    public void onBannerClicked(MoPubView bannerView) {
        // The elapsed time comes from the tracker entry for this view and is both reported and
        // logged as time=.
        long pass = task.tracker.getClickTime(bannerView);

        AdEventReporter.reportAdClick(task.adItem, AdStyle.mopub_banner, task.adUnitId, null, pass).send();

        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug("Ad_SDK", "[mId:" + task.platformConfig.getModuleId()
                    , "]requestMopubBanner(onBannerClicked)"
                    , ",time=" + pass);
        }
        task.callback.onClick(bannerView);
    }

    @Override
    public void onBannerExpanded(MoPubView bannerView) {
        // Expansion is reported and forwarded as a show event, using the tracker's show time for
        // this view.
        long pass = task.tracker.getShowTime(bannerView);

        AdEventReporter.reportAdShow(task.adItem, AdStyle.mopub_banner, task.adUnitId, null, pass).send();

        if (LogUtils.isLogEnabled()) {
            LogUtils.logDebug("Ad_SDK", "[mId:" + task.platformConfig.getModuleId()
                    , "]requestMopubBanner(onBannerExpanded)"
                    , ",time=" + pass);
        }
        task.callback.onShow(bannerView);
    }

    /**
     * Collapse produces no report and no callback.
     */
    @Override
    public void onBannerCollapsed(MoPubView bannerView) {

    }
}
