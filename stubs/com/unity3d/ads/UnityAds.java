// Stand-in for Unity Ads' com.unity3d.ads.UnityAds (Unity Ads SDK, not served): a placement is ready only when
// adstandin.AdFill.fill; show plays nothing (no network, no player).
package com.unity3d.ads;

import android.app.Activity;

import adstandin.AdFill;

public class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    /**
     * Every placement id gets the same answer here, unlike Unity Ads, which answers per placement.
     */
    public static boolean isReady(String placementId) {
        return AdFill.fill;
    }

    public static void show(Activity activity, String placementId) {
    }
}
