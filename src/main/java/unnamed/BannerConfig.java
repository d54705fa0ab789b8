package unnamed;

import com.applovin.sdk.AppLovinAdSize;

/** The banner size an AppLovin banner load asks for. */
public class BannerConfig extends TimeoutConfig {
    public AppLovinAdSize size;

    public BannerConfig(AppLovinAdSize size) {
        this.size = size;
    }
}
