// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdSize (AppLovin SDK, not served).
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
    public static final AppLovinAdSize MREC = new AppLovinAdSize();
}
