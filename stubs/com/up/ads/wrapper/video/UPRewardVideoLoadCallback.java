// Stand-in for UPLTV's com.up.ads.wrapper.video.UPRewardVideoLoadCallback (UPLTV SDK, not served).
package com.up.ads.wrapper.video;

public interface UPRewardVideoLoadCallback {
    void onError(int errorCode, String message);

    void onVideoLoaded();
}
