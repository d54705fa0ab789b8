// Stand-in for MoPub's com.mopub.mobileads.MoPubRewardedVideos (MoPub SDK, not served): a load answers on the main
// looper, no fill unless adstandin.AdFill.fill; showing a loaded video calls started, then completed (only when
// adstandin.AdFill.complete) and closed, as the real player does.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import adstandin.AdFill;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;
    private static final Set<String> ready = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener l) {
        listener = l;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final boolean fill = AdFill.fill;
        final MoPubRewardedVideoListener l = listener;
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (fill) {
                    ready.add(adUnitId);
                    l.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    l.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return ready.contains(adUnitId);
    }

    /**
     * No click is ever reported, unlike the real video, which calls onRewardedVideoClicked when it
     * is tapped.
     */
    public static void showRewardedVideo(final String adUnitId) {
        final MoPubRewardedVideoListener l = listener;
        if (!ready.remove(adUnitId) || l == null) {
            return;
        }
        final boolean complete = AdFill.complete;
        l.onRewardedVideoStarted(adUnitId);
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    l.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                }
                l.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
