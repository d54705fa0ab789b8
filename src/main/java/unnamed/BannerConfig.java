package unnamed;

import com.applovin.sdk.AppLovinAdSize;

/** The banner size a banner load asks for: AppLovin's, or Audience Network's. */
public class BannerConfig extends TimeoutConfig {
    public AppLovinAdSize size;
    public com.facebook.ads.AdSize fbSize;

    /**
     * Each constructor sets only one of the two sizes; the other stays null.
     */
    public BannerConfig(AppLovinAdSize size) {
        this.size = size;
    }

    public BannerConfig(com.facebook.ads.AdSize fbSize) {
        this.fbSize = fbSize;
    }
}
