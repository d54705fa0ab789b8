// Stand-in for MoPub's com.mopub.nativeads.MoPubNative (MoPub SDK, not served): a request answers on the main
// looper, no fill unless adstandin.AdFill.fill.
package com.mopub.nativeads;

import android.content.Context;

import adstandin.AdFill;

public class MoPubNative {
    private final MoPubNativeNetworkListener listener;
    private MoPubAdRenderer renderer;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The parameters are ignored here; MoPub sends them with the request.
     */
    public void makeRequest(RequestParameters parameters) {
        final boolean fill = AdFill.fill;
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (fill && renderer != null) {
                    listener.onNativeLoad(new NativeAd(renderer));
                } else {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }
}
