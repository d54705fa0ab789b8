// Stand-in for AppLovin's com.applovin.nativeAds.AppLovinNativeAd (AppLovin SDK, not served).
package com.applovin.nativeAds;

public interface AppLovinNativeAd {
}
