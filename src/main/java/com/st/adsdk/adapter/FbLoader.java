package com.st.adsdk.adapter;

import com.st.adsdk.AdItem;

import unnamed.PlatformConfig;
import unnamed.TimeoutConfig;

/**
 * Loads the Facebook Audience Network styles. The app is built without Facebook Audience Network's ad loading classes (com.facebook.ads.InterstitialAd),
 * so the probe fails and each config of this kind ends as no fill, passing on to the next one.
 */
public class FbLoader extends BaseAdLoader {
    @Override
    protected boolean isSdkAvailable(PlatformConfig config) {
        try {
            // Any Throwable, such as a missing class or a linkage error, means no SDK instead of
            // escaping the probe.
            Class.forName("com.facebook.ads.InterstitialAd");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    String getAdTypeName() {
        return "fb";
    }

    @Override
    TimeoutConfig createAdWrapper(AdItem item) {
        // Returns the item's timeout config unchanged; nothing SDK-specific is created.
        return item.getTimeoutConfig();
    }
}
