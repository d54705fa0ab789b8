// Stand-in for MoPub's com.mopub.nativeads.NativeErrorCode (MoPub SDK, not served).
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
