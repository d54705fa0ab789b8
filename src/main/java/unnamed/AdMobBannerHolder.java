/*
 * Wraps an AdMob AdView as an AdSource of type 34. getView and getAdView cast the stored ad
 * object, and release destroys the view after the base release.
 */
package unnamed;

import com.google.android.gms.ads.AdView;

public class AdMobBannerHolder extends AdSource {
    public AdMobBannerHolder() {
        type = 34;
    }

    public AdView getAdView() {
        if (adObj == null) {
            return null;
        }
        return (AdView) adObj;
    }

    @Override
    public void release() {
        super.release();
        AdView adView = getAdView();
        if (adView == null) {
            return;
        }
        adView.destroy();
    }

    @Override
    public Object getView() {
        return getAdView();
    }
}
