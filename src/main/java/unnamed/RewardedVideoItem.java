package unnamed;

import com.mopub.mobileads.MoPubRewardedVideos;

/** A loaded MoPub rewarded video, shown by its ad unit id. */
public class RewardedVideoItem implements InterstitialAdProxy {
    public final String adUnitId;

    public RewardedVideoItem(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isReady() {
        // Asked by ad unit id, so items sharing an id see the same loaded video.
        return MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    @Override
    public void show() {
        MoPubRewardedVideos.showRewardedVideo(adUnitId);
    }
}
