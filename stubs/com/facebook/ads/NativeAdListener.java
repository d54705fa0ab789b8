// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdListener (see AudienceNetworkAds).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
}
