// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdVideoPlaybackListener (AppLovin SDK, not served).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
