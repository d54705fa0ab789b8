// Stand-in for AppLovin's com.applovin.nativeAds.AppLovinNativeAdLoadListener (AppLovin SDK, not served).
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List ads);

    void onNativeAdsFailedToLoad(int errorCode);
}
