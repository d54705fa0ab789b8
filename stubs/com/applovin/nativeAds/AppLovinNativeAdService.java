// Stand-in for AppLovin's com.applovin.nativeAds.AppLovinNativeAdService (AppLovin SDK, not served): a load
// answers on the main looper, no fill (code 204) unless adstandin.AdFill.fill.
package com.applovin.nativeAds;

import java.util.ArrayList;
import java.util.List;

import adstandin.AdFill;

public class AppLovinNativeAdService {
    public void loadNativeAds(final int count, final AppLovinNativeAdLoadListener listener) {
        // No request reaches AppLovin's servers, unlike the SDK; fill is AdFill.fill as read at
        // this call.
        final boolean fill = AdFill.fill;
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    List<AppLovinNativeAd> ads = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        // Every ad has the same fixed texts and empty URLs.
                        ads.add(new AppLovinNativeAd() {
                            public String getTitle() {
                                return "AppLovin ad";
                            }

                            public String getDescriptionText() {
                                return "Native ad of AppLovin";
                            }

                            public String getCtaText() {
                                return "Install";
                            }

                            public String getIconUrl() {
                                return "";
                            }

                            public String getImageUrl() {
                                return "";
                            }
                        });
                    }
                    listener.onNativeAdsLoaded(ads);
                } else {
                    listener.onNativeAdsFailedToLoad(204);
                }
            }
        });
    }
}
