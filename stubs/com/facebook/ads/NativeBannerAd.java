// Stand-in for Facebook Audience Network's com.facebook.ads.NativeBannerAd (see AudienceNetworkAds).
package com.facebook.ads;

public class NativeBannerAd {
    private NativeAdListener listener;

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}
