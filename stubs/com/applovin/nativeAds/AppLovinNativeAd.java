// Stand-in for AppLovin's com.applovin.nativeAds.AppLovinNativeAd (AppLovin SDK, not served): one native ad, with
// the texts an app lays out (no image URLs, nothing to fetch).
package com.applovin.nativeAds;

public interface AppLovinNativeAd {
    String getTitle();

    String getDescriptionText();

    String getCtaText();

    String getIconUrl();

    String getImageUrl();
}
