// Stand-in for MoPub's com.mopub.mobileads.MoPubInterstitial (MoPub SDK, not served): a load answers on the main
// looper, no fill unless adstandin.AdFill.fill; show() runs the shown and dismissed callbacks as the real ad does.
package com.mopub.mobileads;

import android.app.Activity;

import adstandin.AdFill;

public class MoPubInterstitial {
    private InterstitialAdListener listener;
    private boolean ready;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    /**
     * The activity and ad unit id are ignored.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    /**
     * Keywords are dropped here, while the real interstitial sends them with its ad request.
     */
    public void setKeywords(String keywords) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fill = AdFill.fill;
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                ready = fill;
                if (fill) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    /**
     * No click is ever reported here, unlike the real ad, which calls onInterstitialClicked when
     * it is tapped.
     */
    public boolean show() {
        if (!ready || listener == null) {
            return false;
        }
        ready = false;
        final InterstitialAdListener l = listener;
        l.onInterstitialShown(this);
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                l.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
