package com.st.adsdk.adapter;

import com.st.adsdk.AdItem;

import unnamed.PlatformConfig;
import unnamed.TimeoutConfig;

/**
 * Loads the Vungle styles. The app is built without Vungle's ad loading classes (com.vungle.warren.Vungle),
 * so the probe fails and each config of this kind ends as no fill, passing on to the next one.
 */
public class VungleRequest extends BaseAdLoader {
    @Override
    protected boolean isSdkAvailable(PlatformConfig config) {
        try {
            // Throwable is caught so that any failure to find or link the class reads as an absent
            // SDK.
            Class.forName("com.vungle.warren.Vungle");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    String getAdTypeName() {
        return "vungle";
    }

    @Override
    TimeoutConfig createAdWrapper(AdItem item) {
        // Hands back the item's timeout config as it is.
        return item.getTimeoutConfig();
    }
}
