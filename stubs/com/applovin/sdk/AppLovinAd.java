// Stand-in for AppLovin's com.applovin.sdk.AppLovinAd (AppLovin SDK, not served): a loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
