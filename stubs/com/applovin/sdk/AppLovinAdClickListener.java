// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdClickListener (AppLovin SDK, not served).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
