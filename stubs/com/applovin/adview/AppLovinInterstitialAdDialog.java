// Stand-in for AppLovin's com.applovin.adview.AppLovinInterstitialAdDialog (AppLovin SDK, not served): showing
// an ad reports it displayed, then hidden when the user closes it.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

import adstandin.AdFill;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener l) {
        displayListener = l;
    }

    public void setAdClickListener(AppLovinAdClickListener l) {
        clickListener = l;
    }

    public void showAndRender(final AppLovinAd ad) {
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
    }
}
