/*
 * Maps each style name a config may use to the SDK serving it and the kind of ad. fromName turns
 * config text into a constant, with unknown as the fallback. getBannerName maps a loaded SDK
 * object back to a name. The predicates test the source id for SDK families, the kind for ad
 * types, or identity for single styles.
 */
package com.st.adsdk;

/**
 * The ad styles a platform config can name: which SDK serves it (source id) and which kind of ad it is.
 * The name is the value of "style" in the app config's platform entries.
 */
public enum AdStyle {
    /**
     * unknown has source -1 and kind NONE, so every source and kind predicate is false for it.
     */
    unknown("unknown", -1, Kind.NONE),
    fb_banner("fb_banner", 1, Kind.BANNER),
    fb_native("fb_native", 1, Kind.NATIVE),
    fb_interstitial("fb_interstitial", 1, Kind.INTERSTITIAL),
    fb_rewards_vedio("fb_rewards_vedio", 1, Kind.REWARD),
    admob_banner("admob_banner", 2, Kind.BANNER),
    admob_interstitial("admob_interstitial", 2, Kind.INTERSTITIAL),
    mopub_banner("mopub_banner", 3, Kind.BANNER),
    mopub_native("mopub_native", 3, Kind.NATIVE),
    mopub_interstitial("mopub_interstitial", 3, Kind.INTERSTITIAL),
    mopub_rewards_vedio("mopub_rewards_vedio", 3, Kind.REWARD),
    unity_interstitial_video("unity_interstitial_video", 4, Kind.INTERSTITIAL),
    upltv_rewards_vedio("upltv_rewards_vedio", 5, Kind.REWARD),
    applovin_banner("applovin_banner", 6, Kind.BANNER),
    applovin_native("applovin_native", 6, Kind.NATIVE),
    applovin_interstitial("applovin_interstitial", 6, Kind.INTERSTITIAL),
    applovin_rewards_vedio("applovin_rewards_vedio", 6, Kind.REWARD),
    mtg_native("mtg_native", 7, Kind.NATIVE),
    mtg_interstitial("mtg_interstitial", 7, Kind.INTERSTITIAL),
    /**
     * This style shares source 7 and kind INTERSTITIAL with mtg_interstitial, so isMtg and
     * isInterstitial cannot tell them apart. Only isMtgInterstitial singles out the other one.
     */
    mtg_interstitial_video("mtg_interstitial_video", 7, Kind.INTERSTITIAL),
    vungle_interstitial_video("vungle_interstitial_video", 8, Kind.INTERSTITIAL);

    /**
     * Kind is private, so callers ask through the isBannerAd, isNativeAd, isInterstitial and
     * isRewardsVedioAd predicates.
     */
    private enum Kind { NONE, BANNER, NATIVE, INTERSTITIAL, REWARD }

    private final String name;
    private final int sourceId;
    private final Kind kind;

    AdStyle(String name, int sourceId, Kind kind) {
        this.name = name;
        this.sourceId = sourceId;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public int getSourceId() {
        return sourceId;
    }

    /** The style named in a config, or unknown. */
    public static AdStyle fromName(String name) {
        // Linear scan over all 21 constants. A null or unmatched name returns unknown, since
        // equals(null) is false.
        for (AdStyle style : values()) {
            // An exact, case-sensitive match, so a config value must spell the name exactly as
            // declared.
            if (style.name.equals(name)) {
                return style;
            }
        }
        return unknown;
    }

    /** The style name of a loaded SDK ad object; "" for none, unknown's name for an object of no known style. */
    public static String getBannerName(Object ad) {
        if (ad == null) {
            return "";
        }
        // The runtime class name is compared exactly, so only these four SDK classes are
        // recognised. A subclass of one of them falls to unknown.
        String cls = ad.getClass().getName();
        if (cls.equals("com.mopub.mobileads.MoPubView")) {
            return mopub_banner.name;
        } else if (cls.equals("com.mopub.mobileads.MoPubInterstitial")) {
            return mopub_interstitial.name;
        } else if (cls.equals("com.mopub.nativeads.NativeAd")) {
            return mopub_native.name;
        } else if (cls.equals("com.applovin.adview.AppLovinAdView")) {
            return applovin_banner.name;
        }
        return unknown.name;
    }

    public boolean isFbAd() {
        return sourceId == 1;
    }

    public boolean isAdmobAd() {
        return sourceId == 2;
    }

    public boolean isMopubAd() {
        return sourceId == 3;
    }

    public boolean isUnityAd() {
        return sourceId == 4;
    }

    /**
     * Tests identity, not source 5, though this is the only source-5 style.
     */
    public boolean isUPLTVRewardsVedio() {
        return this == upltv_rewards_vedio;
    }

    public boolean isApplovin() {
        return sourceId == 6;
    }

    public boolean isMtg() {
        return sourceId == 7;
    }

    public boolean isVungle() {
        return sourceId == 8;
    }

    public boolean isBannerAd() {
        return kind == Kind.BANNER;
    }

    public boolean isNativeAd() {
        return kind == Kind.NATIVE;
    }

    public boolean isInterstitial() {
        // True for all eight interstitial constants, including the video ones. For example,
        // vungle_interstitial_video gives true here and false for isRewardsVedioAd.
        return kind == Kind.INTERSTITIAL;
    }

    public boolean isRewardsVedioAd() {
        return kind == Kind.REWARD;
    }

    public boolean isMopubBanner() {
        return this == mopub_banner;
    }

    public boolean isMopubNative() {
        return this == mopub_native;
    }

    public boolean isMopubInterstitial() {
        return this == mopub_interstitial;
    }

    public boolean isMopubRewardsVedio() {
        return this == mopub_rewards_vedio;
    }

    public boolean isMtgInterstitial() {
        return this == mtg_interstitial;
    }

    public boolean isUnityInterstitialVideo() {
        return this == unity_interstitial_video;
    }
}
