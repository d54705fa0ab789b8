// Stand-in for AppLovin's rewarded video com.applovin.adview.AppLovinIncentivizedInterstitial (AppLovin SDK, not
// served): preload answers on the main looper, no fill unless adstandin.AdFill.fill; show plays the video:
// displayed, playback began/ended, reward verified (only when adstandin.AdFill.complete), hidden.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

import adstandin.AdFill;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;

    /**
     * The zone id and SDK instance are ignored here. In AppLovin's SDK they decide which zone's
     * ads are preloaded.
     */
    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    /**
     * The identifier is dropped here. AppLovin's SDK keeps it and sends it with server-side reward
     * callbacks.
     */
    public void setUserIdentifier(String userIdentifier) {
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinAdService.answer(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener videoListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        final boolean complete = AdFill.complete;
        if (displayListener != null) {
            displayListener.adDisplayed(shown);
        }
        if (videoListener != null) {
            videoListener.videoPlaybackBegan(shown);
        }
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (videoListener != null) {
                    videoListener.videoPlaybackEnded(shown, complete ? 100 : 30, complete);
                }
                if (rewardListener != null) {
                    if (complete) {
                        rewardListener.userRewardVerified(shown, new HashMap());
                    } else {
                        rewardListener.userDeclinedToViewAd(shown);
                    }
                }
                if (displayListener != null) {
                    displayListener.adHidden(shown);
                }
            }
        });
    }
}
