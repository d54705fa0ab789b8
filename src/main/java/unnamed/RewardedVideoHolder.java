/*
 * Adapts an AppLovin incentivized interstitial to InterstitialAdProxy. Callers set the public
 * listener fields, and show passes them to the interstitial with the stored context.
 */
package unnamed;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class RewardedVideoHolder implements InterstitialAdProxy {


    public AppLovinIncentivizedInterstitial interstitial;
    private Context context;
    /**
     * The listener fields are read only when show runs. Any left null are passed to the
     * interstitial as null.
     */
    public AppLovinAdRewardListener rewardListener;
    public AppLovinAdVideoPlaybackListener videoListener;
    public AppLovinAdDisplayListener displayListener;
    public AppLovinAdClickListener clickListener;

    public RewardedVideoHolder(Context context, AppLovinIncentivizedInterstitial interstitial){
        this.context = context;
        this.interstitial = interstitial;
    }

    @Override
    public void show(){
        interstitial.show(context,rewardListener,videoListener,displayListener,clickListener);
    }
}
