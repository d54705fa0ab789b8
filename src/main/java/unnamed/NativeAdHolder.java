/*
 * Wraps a Facebook NativeAd stored in AdSource under type 17 and tears it down on release.
 */
package unnamed;

import com.facebook.ads.NativeAd;

public class NativeAdHolder extends AdSource{

    @Override
    public Object getAdObject() {
        return getNativeAd();
    }

    public NativeAdHolder() {
        super();
        this.type = 17;
    }

    public NativeAd getNativeAd() {
        if(adObj==null){
            return null;
        }
        return (NativeAd) adObj;
    }

    @Override
    public void release() {
        super.release();
        // The ad is read after super.release(), so it is unregistered and destroyed only if adObj
        // is still set at that point.
        NativeAd ad = getNativeAd();
        if(ad==null)
            return;
        ad.unregisterView();
        ad.destroy();
    }
}
