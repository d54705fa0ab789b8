/*
 * Wraps a NativeBannerAd as an AdSource of type 23. release runs the base release, then clears the
 * ad's listener and destroys the ad, skipping both when no ad object is held.
 */
package unnamed;

import com.facebook.ads.NativeBannerAd;

public class NativeBannerHolder extends AdSource {
    public NativeBannerHolder(){
        type = 23;
    }

    public NativeBannerAd getAd() {
        if (adObj == null) {
            return null;
        }
        return (NativeBannerAd) adObj;
    }

    @Override
    public void release() {
        super.release();
        NativeBannerAd nativeBannerAd = getAd();
        if(nativeBannerAd == null) {
            return;
        }
        nativeBannerAd.setAdListener(null);
        nativeBannerAd.destroy();
    }

    @Override
    public Object getView() {
        return getAd();
    }
}
