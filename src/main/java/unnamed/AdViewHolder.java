/*
 * Keeps an ad view in the inherited adObj slot and casts it back on access, so adObj must hold an
 * AdView or the cast throws. Release runs the base cleanup first, then detaches the listener and
 * destroys the view when one is present.
 */
package unnamed;

import com.facebook.ads.AdView;

public class AdViewHolder extends AdSource {
    public AdViewHolder() {
        type = 18;
    }

    public AdView getAdView () {
        if (adObj == null) {
            return null;
        }
        return (AdView)adObj;
    }

    @Override
    public Object getView() {
        return getAdView();
    }

    @Override
    public void release() {
        super.release();

        AdView adView = getAdView();
        if(adView == null){
            return;
        }

        adView.setAdListener(null);
        adView.destroy();
    }
}
