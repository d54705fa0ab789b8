// Stand-in for UPLTV's com.up.ads.UPRewardVideoAd (UPLTV SDK, not served): a load answers on the main looper, no
// fill unless adstandin.AdFill.fill; show plays the video: displayed, rewarded (only when adstandin.AdFill.complete),
// closed.
package com.up.ads;

import android.app.Activity;

import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

import adstandin.AdFill;

public class UPRewardVideoAd {
    private static UPRewardVideoAd instance;
    private UPRewardVideoAdListener listener;
    private boolean ready;

    public static synchronized UPRewardVideoAd getInstance(Activity activity) {
        if (instance == null) {
            instance = new UPRewardVideoAd();
        }
        return instance;
    }

    public void setUpVideoAdListener(UPRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void load(final UPRewardVideoLoadCallback callback) {
        final boolean fill = AdFill.fill;
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                ready = fill;
                if (fill) {
                    callback.onVideoLoaded();
                } else {
                    callback.onError(204, "no fill");
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String placeId) {
        if (!ready || listener == null) {
            return;
        }
        ready = false;
        final UPRewardVideoAdListener l = listener;
        final boolean complete = AdFill.complete;
        l.onRewardAdDisplayed();
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    l.onRewardReward();
                }
                l.onRewardAdClose();
            }
        });
    }
}
