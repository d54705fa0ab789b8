// Stand-in for Mintegral's com.mintegral.msdk.out.MTGInterstitialHandler (Mintegral SDK, not served): preload
// answers on the main looper, no fill unless adstandin.AdFill.fill; show reports shown, then closed.
package com.mintegral.msdk.out;

import android.content.Context;

import java.util.Map;

import adstandin.AdFill;

public class MTGInterstitialHandler {
    private InterstitialListener listener;
    private boolean ready;

    /**
     * The context and properties are ignored, and no click is ever reported, unlike the real
     * handler.
     */
    public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        final boolean fill = AdFill.fill;
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                ready = fill;
                if (fill) {
                    listener.onInterstitialLoadSuccess();
                } else {
                    listener.onInterstitialLoadFail("no fill");
                }
            }
        });
    }

    public void show() {
        if (!ready) {
            listener.onInterstitialShowFail("not ready");
            return;
        }
        ready = false;
        listener.onInterstitialShowSuccess();
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialClosed();
            }
        });
    }
}
