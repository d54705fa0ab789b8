/*
 * Wraps an interstitial ad object stored in AdSource under type 152, exposes it with its proper
 * type and shows it on request.
 */
package unnamed;

public class InterstitialHolder extends AdSource{

    @Override
    public Object getAdObject() {
        return this.getInterstitial();
    }

    public InterstitialHolder() {
        super();
        this.type = 152;
    }

    public InterstitialAdProxy getInterstitial(){
        // A null adObj yields null rather than a failed cast, and show then reports false.
        if(adObj==null){
            return null;
        }else {
            return (InterstitialAdProxy)adObj;
        }
    }

    @Override
    public boolean show() {
        InterstitialAdProxy interstitialAd = this.getInterstitial();
        if(interstitialAd!=null){
            interstitialAd.show();
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void release() {
        super.release();
    }
}
