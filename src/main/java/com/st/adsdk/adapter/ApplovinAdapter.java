/*
 * Adapts the AppLovin SDK to the shared loader base by building an AppLovin view, dialog or
 * incentivized ad for each format. Each one is wrapped in a holder, SDK listeners are attached and
 * the request is started. Every load method first calls its matching super method and only then
 * creates SDK objects. SDK callbacks become the base class's onAdLoaded, onAdFailed, onAdShowed,
 * onAdClicked, onAdClosed and onRewarded calls. Show, click and close pass the same holder that
 * the load reported. One instance flag, adHandled, is shared by all load paths and lets only the
 * first load outcome through.
 */
package com.st.adsdk.adapter;

import android.content.Context;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.snail.utilsdk.LogUtils;
import com.st.adsdk.AdItem;
import com.st.adsdk.adapter.AdLoadDispatcher.LoaderCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AdListener;
import unnamed.AdLoadTracker;
import unnamed.BannerConfig;
import unnamed.BannerHolder;
import unnamed.InterstitialAdHolder;
import unnamed.NativeHolder;
import unnamed.PlatformConfig;
import unnamed.RewardedVideoHolder;
import unnamed.TimeoutConfig;

public class ApplovinAdapter extends BaseAdLoader {
    /**
     * Set by the first load success or failure callback of any load path on this instance. Once it
     * is true, every later load callback returns without reporting, so the base class sees at most
     * one load outcome. Display and click callbacks do not check it.
     */
    private boolean adHandled;

    /**
     * Probes for the SDK by loading its entry class. Only an AppLovin ad style adds the class
     * name, so any other style leaves the list empty and returns false after logging.
     * Class.forName throws when the class is absent, and catching Throwable also covers linkage
     * errors, so a missing SDK yields false instead of an exception.
     */
    @Override
    protected boolean isSdkAvailable(final PlatformConfig pfCfg) {
        List<String> classNames = new ArrayList<>();
        try {
            if (pfCfg.getAdStyle().isApplovin()) {
                classNames.add("com.applovin.sdk.AppLovinSdk");
            }
            if (classNames.isEmpty()) {
                if (LogUtils.isLogEnabled()) {
                    logAd("缺少AppLovinSdk", pfCfg.getAdStyle());
                }
                return false;
            }
            for (final String className : classNames) {
                Class.forName(className);
            }
            return true;
        } catch (Throwable e) {
            if (LogUtils.isLogEnabled()) {
                String err = e.toString();
                logAd("缺少AppLovinSdk" + "--error:" + err, pfCfg.getAdStyle());
            }
            return false;
        }
    }

    @Override
    String getAdTypeName() {
        return "applovin";
    }

    /**
     * Builds no wrapper of its own: the timeout settings already on the ad item are returned as
     * they are.
     */
    @Override
    TimeoutConfig createAdWrapper(AdItem adItem) {
        return adItem.getTimeoutConfig();
    }

    /**
     * Creates a banner view, wraps it in a BannerHolder and attaches the load, display and click
     * listeners. loadNextAd runs only after all three are attached, so the request starts with
     * every listener in place.
     */
    @Override
    protected void loadBanner(final String[] ids,
                              final PlatformConfig pfCfg,
                              final AdLoadTracker adLoadTracker,
                              final AdItem adItem,
                              final LoaderCallback adLoadCallback,
                              final int slot,
                              final String adId,
                              final long timeout,
                              final AdListener adListener) {
        super.loadBanner(ids, pfCfg, adLoadTracker, adItem, adLoadCallback, slot, adId, timeout, adListener);

        BannerConfig config = adItem.getAdConfig();
        // Without a BannerConfig the standard BANNER size is used; with one, its size field is
        // taken as it is.
        AppLovinAdSize appLovinAdSize = config != null ? config.size : AppLovinAdSize.BANNER;
        AppLovinAdView bannerView = new AppLovinAdView(appLovinAdSize, adItem.getContext());
        final BannerHolder holder = new BannerHolder(bannerView);
        bannerView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (adHandled) {
                    return;
                }
                adHandled = true;
                // The ad is stored on the holder before reporting, so the base class receives a
                // holder that already carries the loaded ad.
                holder.ad = ad;
                ApplovinAdapter.super.onAdLoaded(adItem, pfCfg.getAdStyle(), adId, null, timeout, adListener, adLoadTracker, holder, pfCfg, ids, slot, adLoadCallback);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (adHandled) {
                    return;
                }
                adHandled = true;
                // The SDK's integer error code becomes the failure reason as a decimal string,
                // e.g. code 204 gives "204".
                ApplovinAdapter.super.onAdFailed(adItem, pfCfg.getAdStyle(), adId, null, timeout, "" + errorCode, ids, slot, pfCfg, adLoadTracker, adLoadCallback, adListener);
            }
        });
        bannerView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                ApplovinAdapter.super.onAdShowed(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, holder);
            }

            // Hiding a banner reports nothing, so banners never produce a close event here.
            @Override
            public void adHidden(AppLovinAd ad) {

            }
        });
        bannerView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                ApplovinAdapter.super.onAdClicked(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, holder);
            }
        });
        bannerView.loadNextAd();
    }

    @Override
    protected void loadInterstitial(String[] ids,
                                    final PlatformConfig pfCfg,
                                    final AdLoadTracker adLoadTracker,
                                    final AdItem adItem,
                                    final LoaderCallback adLoadCallback,
                                    final int slot,
                                    final String adId,
                                    final long timeout,
                                    final AdListener adListener) {
        // The display dialog is created up front, but the ad is loaded separately through the
        // SDK's ad service. The loaded ad is kept on the holder, and the dialog's listeners report
        // show, close and click.
        super.loadInterstitial(ids, pfCfg, adLoadTracker, adItem, adLoadCallback, slot, adId, timeout, adListener);
        Context context = adItem.getContext();

        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        final InterstitialAdHolder holder = new InterstitialAdHolder(interstitialAd);
        // Ids of four or more characters are treated as zone ids: "1234" loads by zone, while
        // "abc" falls to the size-based INTERSTITIAL request. adId must be non-null here, since
        // length() is called on it.
        if (adId.length() > 3) {// longer ids are used as zone ids
            AppLovinSdk.getInstance(context).getAdService().loadNextAdForZoneId(adId, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if (adHandled) {
                        return;
                    }
                    adHandled = true;
                    holder.ad = appLovinAd;
                    ApplovinAdapter.super.onAdLoaded(adItem, pfCfg.getAdStyle(), adId, null, timeout, adListener, adLoadTracker, holder, pfCfg, ids, slot, adLoadCallback);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    if (adHandled) {
                        return;
                    }
                    adHandled = true;
                    ApplovinAdapter.super.onAdFailed(adItem, pfCfg.getAdStyle(), adId, null, timeout, "" + errorCode, ids, slot, pfCfg, adLoadTracker, adLoadCallback, adListener);
                }
            });
        } else {
            // Short ids select no zone; adId is still passed to the base callbacks for reporting.
            AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if (adHandled) {
                        return;
                    }
                    adHandled = true;
                    holder.ad = appLovinAd;
                    ApplovinAdapter.super.onAdLoaded(adItem, pfCfg.getAdStyle(), adId, null, timeout, adListener, adLoadTracker, holder, pfCfg, ids, slot, adLoadCallback);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    if (adHandled) {
                        return;
                    }
                    adHandled = true;
                    ApplovinAdapter.super.onAdFailed(adItem, pfCfg.getAdStyle(), adId, null, timeout, "" + errorCode, ids, slot, pfCfg, adLoadTracker, adLoadCallback, adListener);
                }
            });
        }
        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                ApplovinAdapter.super.onAdShowed(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, holder);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Dismissing the dialog is reported as the ad's close.
                ApplovinAdapter.super.onAdClosed(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, holder);
            }
        });
        interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                ApplovinAdapter.super.onAdClicked(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, holder);
            }
        });
    }

    @Override
    protected void loadNative(String[] ids,
                              final PlatformConfig pfCfg,
                              final AdLoadTracker adLoadTracker,
                              final AdItem adItem,
                              final LoaderCallback adLoadCallback,
                              final int slot,
                              final String adId,
                              final long timeout,
                              final AdListener adListener) {
        super.loadNative(ids, pfCfg, adLoadTracker, adItem, adLoadCallback, slot, adId, timeout, adListener);

        // Show and click are reported through the holder's own Callback, which forwards to the
        // base class with this holder. It is set before the request is made.
        final NativeHolder nativeHolder = new NativeHolder(adItem.getContext());
        nativeHolder.listener = new NativeHolder.Callback() {
            @Override
            public void onShown() {
                ApplovinAdapter.super.onAdShowed(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, nativeHolder);
            }

            @Override
            public void onClicked() {
                ApplovinAdapter.super.onAdClicked(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, nativeHolder);
            }
        };
        // Requests exactly one native ad. On success the first entry of the returned list is cast
        // to AppLovinNativeAd and stored on the holder before reporting.
        AppLovinSdk.getInstance(adItem.getContext()).getNativeAdService().loadNativeAds(1, new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsLoaded(List loadedAds) {
                if (adHandled) {
                    return;
                }
                adHandled = true;
                AppLovinNativeAd ad = (AppLovinNativeAd) loadedAds.get(0);
                nativeHolder.ad = ad;
                ApplovinAdapter.super.onAdLoaded(adItem, pfCfg.getAdStyle(), adId, null, timeout, adListener, adLoadTracker, nativeHolder, pfCfg, ids, slot, adLoadCallback);
            }

            @Override
            public void onNativeAdsFailedToLoad(int errorCode) {
                if (adHandled) {
                    return;
                }
                adHandled = true;
                ApplovinAdapter.super.onAdFailed(adItem, pfCfg.getAdStyle(), adId, null, timeout, "" + errorCode, ids, slot, pfCfg, adLoadTracker, adLoadCallback, adListener);
            }
        });
    }

    @Override
    protected void loadRewardVideo(String[] ids, final PlatformConfig pfCfg, final AdLoadTracker adLoadTracker,
                                     final AdItem adItem, final LoaderCallback adLoadCallback, final int slot, final String adId,
                                     final long timeout, final AdListener adListener) {
        super.loadRewardVideo(ids, pfCfg, adLoadTracker, adItem, adLoadCallback, slot, adId, timeout, adListener);
        AppLovinIncentivizedInterstitial incentivizedInterstitial;
        // Uses the same four-character rule as interstitials. A zone id creates the zoned
        // incentivized ad; otherwise the default one is created and the short id is set as its
        // user identifier.
        if (adId.length() > 3) {// longer ids are used as zone ids
            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(adId, AppLovinSdk.getInstance(adItem.getContext()));
        } else {
            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(adItem.getContext());
            incentivizedInterstitial.setUserIdentifier(adId);
        }
        // The listeners below are stored on the holder rather than registered with the SDK here;
        // the preload call receives only a load listener.
        final RewardedVideoHolder holder = new RewardedVideoHolder(adItem.getContext(), incentivizedInterstitial);
        // A verified reward is only noted here. It is reported from adHidden in the display
        // listener below, before the close.
        final boolean[] rewardVerified = {false};
        holder.rewardListener = new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                rewardVerified[0] = true;
            }

            // Over-quota, rejected, failed-validation and declined outcomes leave the flag false,
            // so the close is then reported without a reward.
            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map map) {

            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {

            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

            }
        };
        // Playback start and end report nothing; the reward depends only on the verification
        // callback.
        holder.videoListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
            }
        };

        holder.displayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                ApplovinAdapter.super.onAdShowed(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, holder);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // A verified reward is reported before the close, with no reward data.
                if (rewardVerified[0]) {
                    ApplovinAdapter.super.onRewarded(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, holder, null);
                }
                // The close is reported on every hide, whether or not a reward was reported first.
                ApplovinAdapter.super.onAdClosed(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, holder);
            }
        };
        holder.clickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                ApplovinAdapter.super.onAdClicked(adItem, adLoadTracker, pfCfg.getAdStyle(), adId, null, adLoadCallback, holder);
            }
        };
        // Preload reports its outcome through the shared adHandled guard. No ad is stored on the
        // holder, which already wraps the incentivized interstitial.
        incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (adHandled) {
                    return;
                }
                adHandled = true;
                ApplovinAdapter.super.onAdLoaded(adItem, pfCfg.getAdStyle(), adId, null, timeout, adListener, adLoadTracker, holder, pfCfg, ids, slot, adLoadCallback);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (adHandled) {
                    return;
                }
                adHandled = true;
                ApplovinAdapter.super.onAdFailed(adItem, pfCfg.getAdStyle(), adId, null, timeout, "" + errorCode, ids, slot, pfCfg, adLoadTracker, adLoadCallback, adListener);
            }
        });
    }
}
