// Stand-in for UPLTV's com.up.ads.wrapper.video.UPRewardVideoAdListener (UPLTV SDK, not served).
package com.up.ads.wrapper.video;

public interface UPRewardVideoAdListener {
    void onRewardReward();

    void onRewardAdClose();

    void onRewardAdDisplayed();

    void onRewardAdClick();
}
