// Stand-in for Facebook Audience Network's com.facebook.ads.RewardedVideoAd (see AudienceNetworkAds): never loaded,
// as no load reaches the network here.
package com.facebook.ads;

public class RewardedVideoAd {
    private boolean loaded;

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        return true;
    }

    public void destroy() {
        loaded = false;
    }
}
