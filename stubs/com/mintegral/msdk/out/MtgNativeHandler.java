// Stand-in for Mintegral's com.mintegral.msdk.out.MtgNativeHandler (Mintegral SDK, not served): a load answers on
// the main looper, no fill unless adstandin.AdFill.fill; registering a view reports the impression and its clicks.
package com.mintegral.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import adstandin.AdFill;

public class MtgNativeHandler {
    private NativeListener.NativeAdListener listener;
    private final String unitId;

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> map = new HashMap<>();
        map.put("unit_id", unitId);
        return map;
    }

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        // Only the unit id is read; the context is ignored. Frames and image URLs are never
        // delivered.
        unitId = String.valueOf(properties.get("unit_id"));
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public boolean load() {
        final boolean fill = AdFill.fill;
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    listener.onAdLoaded(Collections.singletonList(new Campaign(unitId)), 0);
                } else {
                    listener.onAdLoadError("no fill");
                }
            }
        });
        return true;
    }

    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(campaign);
            }
        });
        listener.onLoggingImpression(1);
    }
}
