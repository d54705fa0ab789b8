// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds: the served audience-network-sdk
// requests its servers on every load, which no run here may reach, so the ad SDKs' stand-ins replace it.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
