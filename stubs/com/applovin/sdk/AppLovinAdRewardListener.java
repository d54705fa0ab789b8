// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdRewardListener (AppLovin SDK, not served).
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map map);

    void userOverQuota(AppLovinAd ad, Map map);

    void userRewardRejected(AppLovinAd ad, Map map);

    void validationRequestFailed(AppLovinAd ad, int code);

    void userDeclinedToViewAd(AppLovinAd ad);
}
