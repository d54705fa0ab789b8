// Stand-in for MoPub's com.mopub.nativeads.NativeAd (MoPub SDK, not served): the loaded native ad; placing its
// view reports the impression and a tap the click, as the real ad does.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    private final MoPubAdRenderer renderer;
    private MoPubNativeEventListener listener;

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    NativeAd(MoPubAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // The impression is reported at once here; MoPub waits until the view has been seen on
        // screen.
        if (listener != null) {
            listener.onImpression(view);
        }
    }

    public void destroy() {
        listener = null;
    }
}
