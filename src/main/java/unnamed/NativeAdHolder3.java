/*
 * Ad holder for a MoPub NativeAd kept in the inherited adObj and tagged with type 49. getView
 * returns the ad object itself.
 */
package unnamed;

import com.mopub.nativeads.NativeAd;

public class NativeAdHolder3 extends AdSource {
    @Override
    public Object getView() {
        return getNativeAd();
    }

    public NativeAdHolder3() {
        type = 49;
    }

    /*mopub*/
    public NativeAd getNativeAd() {
        if (adObj == null) {
            return null;
        }

        return (NativeAd) adObj;
    }

    @Override
    public void release() {
        super.release();
        NativeAd nativeAd = getNativeAd();
        if (nativeAd == null) {
            return;
        }

        // The base release runs first. The event listener is then cleared before destroy, so the
        // destroyed ad keeps no callback.
        NativeAd.MoPubNativeEventListener tmpNativeEventListener = null;
        nativeAd.setMoPubNativeEventListener(tmpNativeEventListener);
        nativeAd.destroy();
    }
}
