/*
 * Wraps the Unity Ads show and readiness calls for one ad unit id.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.snail.utilsdk.LogUtils;
import com.st.adsdk.NActivity;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAd {

  private String adUnitId;

  private Activity activity;

  public UnityInterstitialAd(Activity activity) {
    this.activity = activity;
  }

  public void setAdUnitId(final String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void show() {
    if (activity == null) {
      // A null activity is replaced at show time by NActivity's current activity, which is then
      // kept.
      activity = NActivity.getCurrentActivity();
    }
    LogUtils.logInfo("Ad_SDK","show UnityFullAd activity:"+activity);
    // A null or empty unit id skips the show call, though the log line above still runs.
    if (!TextUtils.isEmpty(adUnitId)){
      UnityAds.show(activity, adUnitId);
    }
  }

  public boolean isReady() {
    return UnityAds.isReady(adUnitId);
  }
}
