// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode (MoPub SDK, not served).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
