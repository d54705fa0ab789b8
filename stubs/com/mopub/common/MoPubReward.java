// Stand-in for MoPub's com.mopub.common.MoPubReward (MoPub SDK, not served).
package com.mopub.common;

public class MoPubReward {
}
