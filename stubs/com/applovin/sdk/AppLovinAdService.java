// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdService (AppLovin SDK, not served): a load answers on the
// main looper, no fill (code 204) unless adstandin.AdFill.fill.
package com.applovin.sdk;

import adstandin.AdFill;

public class AppLovinAdService {
    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        answer(listener);
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        answer(listener);
    }

    /** Answers one load: a new ad when the stand-ins fill, else error 204 (no fill). */
    public static void answer(final AppLovinAdLoadListener listener) {
        final boolean fill = AdFill.fill;
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    listener.adReceived(new AppLovinAd() {
                    });
                } else {
                    listener.failedToReceiveAd(204);
                }
            }
        });
    }
}
