package unnamed;

import com.facebook.ads.NativeBannerAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.st.adsdk.AdStyle;

/**
 * One loaded ad of a module as the client holds it: the SDK's ad object (adObj), its unit id and style.
 * Subclasses wrap the SDK objects that need their own showing or releasing.
 */
public class AdSource {
    protected int type;
    protected Object adObj;
    protected String adId;
    /**
     * Stays unknown only until create sets the style.
     */
    protected AdStyle style = AdStyle.unknown;
    private boolean valid = true;
    private boolean enabled = true;

    /** Wraps an ad object a loader delivered into the holder that knows it. */
    public static AdSource create(Object adObj, String adId, AdStyle style) {
        // The first matching check wins, and an object matching none becomes a plain AdSource.
        AdSource source;
        if (adObj instanceof MoPubView) {
            source = new MoPubBannerAdHolder();
        } else if (adObj instanceof com.mopub.nativeads.NativeAd) {
            source = new NativeAdHolder3();
        } else if (adObj instanceof InterstitialAdHolder) {
            source = new InterstitialAdAction();
        } else if (adObj instanceof ReadableResource) {
            source = new ResourceRequest();
        } else if (adObj instanceof InterstitialAdProxy && !style.isRewardsVedioAd()) {
            source = new InterstitialHolder();
        } else if (adObj instanceof com.facebook.ads.AdView) {
            source = new AdViewHolder();
        } else if (adObj instanceof com.facebook.ads.NativeAd) {
            source = new NativeAdHolder();
        } else if (adObj instanceof NativeBannerAd) {
            source = new NativeBannerHolder();
        } else if (adObj instanceof com.facebook.ads.RewardedVideoAd) {
            source = new RewardedVideoAdHolder();
        } else if (adObj instanceof com.google.android.gms.ads.AdView) {
            source = new AdMobBannerHolder();
        } else {
            source = new AdSource();
        }
        // Set after the holder is built, so subclass constructors see these fields unset.
        source.adObj = adObj;
        source.adId = adId;
        source.style = style;
        return source;
    }

    public String getAdId() {
        return adId;
    }

    public AdStyle getStyle() {
        return style;
    }

    public Object getView() {
        return adObj;
    }

    public Object getAdObject() {
        return adObj;
    }

    /** Shows a full-screen ad; false when this ad cannot be shown. */
    public boolean show() {
        // An invalidated or released ad is never shown.
        if (!isValid()) {
            return false;
        }
        if (adObj instanceof MoPubInterstitial) {
            // MoPub's own result is returned, while a proxy show is counted as shown.
            return ((MoPubInterstitial) adObj).show();
        }
        if (adObj instanceof InterstitialAdProxy) {
            ((InterstitialAdProxy) adObj).show();
            return true;
        }
        // Banners, natives and other kinds are not shown full screen here.
        return false;
    }

    public boolean isValid() {
        return valid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVideoType() {
        // Interstitials count as video too, not only rewarded ads.
        return style.isRewardsVedioAd() || style.isInterstitial();
    }

    public boolean isNativeType() {
        return style.isNativeAd();
    }

    /** Marks the ad used up: it is not shown again. */
    public void invalidate() {
        valid = false;
    }

    /** The ad left the screen: its SDK object is released. */
    public void notifyClicked() {
        release();
    }

    public void release() {
        // Same effect as invalidate(). The enabled flag is separate and left unchanged.
        valid = false;
    }
}
