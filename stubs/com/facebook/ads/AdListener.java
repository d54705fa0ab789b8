// Stand-in for Facebook Audience Network's com.facebook.ads.AdListener (see AudienceNetworkAds).
package com.facebook.ads;

public interface AdListener {
    void onAdLoaded(Object ad);
}
