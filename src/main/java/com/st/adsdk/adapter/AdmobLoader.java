package com.st.adsdk.adapter;

import com.st.adsdk.AdItem;

import unnamed.PlatformConfig;
import unnamed.TimeoutConfig;

/**
 * Loads the Google Mobile Ads styles. The app is built without Google Mobile Ads's ad loading classes (com.google.android.gms.ads.InterstitialAd),
 * so the probe fails and each config of this kind ends as no fill, passing on to the next one.
 */
public class AdmobLoader extends BaseAdLoader {
    @Override
    protected boolean isSdkAvailable(PlatformConfig config) {
        try {
            // Catching Throwable makes a missing class or a linkage error read as an absent SDK,
            // so the probe never throws.
            Class.forName("com.google.android.gms.ads.InterstitialAd");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    String getAdTypeName() {
        return "admob";
    }

    @Override
    TimeoutConfig createAdWrapper(AdItem item) {
        // No wrapper is built here; the item's own timeout config is handed back.
        return item.getTimeoutConfig();
    }
}
