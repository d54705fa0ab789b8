/*
 * Wraps a Mintegral interstitial handler behind InterstitialAdProxy, so callers show the ad
 * without touching the SDK type.
 */
package unnamed;

import com.mintegral.msdk.out.MTGInterstitialHandler;

/** A loaded Mintegral interstitial. */
public class InterstitialHolder2 implements InterstitialAdProxy {
    public final MTGInterstitialHandler handler;

    public InterstitialHolder2(MTGInterstitialHandler handler) {
        this.handler = handler;
    }

    @Override
    public void show() {
        handler.show();
    }
}
