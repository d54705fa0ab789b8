// Stand-in for MoPub's com.mopub.nativeads.RequestParameters (MoPub SDK, not served).
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset {
        TITLE, TEXT, CALL_TO_ACTION_TEXT, MAIN_IMAGE, ICON_IMAGE, STAR_RATING
    }

    private RequestParameters() {
    }

    /**
     * This builder keeps nothing, unlike MoPub's, which carries the values into the request.
     */
    public static class Builder {
        public Builder keywords(String keywords) {
            return this;
        }

        public Builder location(Location location) {
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
