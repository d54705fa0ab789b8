package unnamed;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;

/** A loaded AppLovin interstitial: the dialog that shows it and the ad. */
public class InterstitialAdHolder {
    public final AppLovinInterstitialAdDialog dialog;
    /**
     * Mutable and null until assigned. The dialog is fixed at construction.
     */
    public AppLovinAd ad;

    public InterstitialAdHolder(AppLovinInterstitialAdDialog dialog) {
        this.dialog = dialog;
    }
}
