/*
 * Ad holder with type code 22 that keeps a com.facebook.ads rewarded video in the inherited adObj
 * field. The holder counts as valid only when the base check passes and the ad exists and has
 * loaded, and show and release act only on a present ad.
 */
package unnamed;

import com.facebook.ads.RewardedVideoAd;

public class RewardedVideoAdHolder extends AdSource {
    @Override
    public Object getView() {
        return (Object) this.getRewardedVideoAd();
    }

    public RewardedVideoAdHolder() {
        this.type = 22;
    }

    @Override
    public boolean isValid() {
        boolean superValid = super.isValid();
        boolean valid = false;
        if(!superValid) {
            return false;
        } else {
            RewardedVideoAd ad = this.getRewardedVideoAd();
            if(ad == null) {
                return false;
            } else {
                if(ad.isAdLoaded()) {
                    valid = true;
                }

                return valid;
            }
        }
    }

    public RewardedVideoAd getRewardedVideoAd() {
        RewardedVideoAd ad;
        if(this.adObj == null) {
            ad = null;
        } else {
            ad = (RewardedVideoAd)this.adObj;
        }

        return ad;
    }

    @Override
    public boolean show() {
        RewardedVideoAd ad = this.getRewardedVideoAd();
        if(ad == null) {
            return false;
        } else {
            // An ad that has not loaded is not shown and false is returned; otherwise the result
            // of the ad's own show is passed through.
            return !ad.isAdLoaded()?false:ad.show();
        }
    }

    @Override
    public void release() {
        // Does nothing when no ad object is held.
        RewardedVideoAd ad = this.getRewardedVideoAd();
        if(ad == null) {
        } else {
            ad.destroy();
        }
    }
}
