// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdDisplayListener (AppLovin SDK, not served).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
