// Stand-in for MoPub's com.mopub.nativeads.MoPubAdRenderer (MoPub SDK, not served): builds the view of a native ad.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MoPubAdRenderer {
    View createAdView(Context context, ViewGroup parent);
}
