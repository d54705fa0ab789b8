package unnamed;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;

/** A loaded AppLovin banner: its view and the ad. */
public class BannerHolder {
    public final AppLovinAdView view;
    /**
     * Set after construction; unlike the view, the ad can change.
     */
    public AppLovinAd ad;

    public BannerHolder(AppLovinAdView view) {
        this.view = view;
    }
}
