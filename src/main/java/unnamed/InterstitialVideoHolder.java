/*
 * Wraps a Mintegral interstitial video handler behind InterstitialAdProxy, so calling show() on
 * the proxy plays the video through that handler.
 */
package unnamed;

import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

/** A loaded Mintegral interstitial video. */
public class InterstitialVideoHolder implements InterstitialAdProxy {
    public final MTGInterstitialVideoHandler handler;

    public InterstitialVideoHolder(MTGInterstitialVideoHandler handler) {
        this.handler = handler;
    }

    @Override
    public void show() {
        handler.show();
    }
}
