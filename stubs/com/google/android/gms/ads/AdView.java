// Stand-in for Google Mobile Ads' banner view com.google.android.gms.ads.AdView (play-services-ads, not served).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * This lacks the real AdView's setAdSize, setAdUnitId and loadAd.
 */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
