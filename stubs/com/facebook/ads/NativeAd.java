// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (see AudienceNetworkAds).
package com.facebook.ads;

import android.view.View;

public class NativeAd {
    private View registered;

    public void unregisterView() {
        registered = null;
    }

    public void destroy() {
        registered = null;
    }
}
