// Stand-in for Mintegral's com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler (Mintegral SDK, not
// served): a load answers on the main looper, no fill unless adstandin.AdFill.fill; show plays the video: shown,
// completed (when adstandin.AdFill.complete), closed.
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;

import adstandin.AdFill;

public class MTGInterstitialVideoHandler {
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    /**
     * The activity is ignored. No click or end-card callback is ever made, unlike the real
     * handler.
     */
    public MTGInterstitialVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fill = AdFill.fill;
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                ready = fill;
                if (fill) {
                    listener.onLoadSuccess(unitId);
                    listener.onVideoLoadSuccess(unitId);
                } else {
                    listener.onVideoLoadFail("no fill");
                }
            }
        });
    }

    public void show() {
        if (!ready) {
            listener.onShowFail("not ready");
            return;
        }
        ready = false;
        final boolean complete = AdFill.complete;
        listener.onAdShow();
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    listener.onVideoComplete(unitId);
                }
                listener.onAdClose(complete);
            }
        });
    }
}
