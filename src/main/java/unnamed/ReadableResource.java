package unnamed;

import android.app.Activity;

import com.up.ads.UPRewardVideoAd;

/** A loaded UPLTV rewarded video of one placement: ready once loaded, consumed by playing it. */
public class ReadableResource {
    private final Activity activity;
    private final String placementId;

    public ReadableResource(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public boolean isReady() {
        // Readiness is asked of the activity's shared instance without a placement id; only show
        // names the placement.
        return UPRewardVideoAd.getInstance(activity).isReady();
    }

    public void consume() {
        UPRewardVideoAd.getInstance(activity).show(placementId);
    }
}
