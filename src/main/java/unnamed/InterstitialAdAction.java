/*
 * Wraps a loaded interstitial held in adObj and displays it through its AppLovin dialog.
 */
package unnamed;

import com.applovin.adview.AppLovinInterstitialAdDialog;

/**
 * 插屏广告
 * 数据类型为 InterstitialAdHolder
 */
public class InterstitialAdAction extends AdSource {
    @Override
    public Object getView() {
        return getInterstitialData();
    }

    public InterstitialAdAction() {
        super();
        // Sets the inherited type code that this source reports.
        type = 115;
    }

    public InterstitialAdHolder getInterstitialData() {
        // A non-null adObj must be an InterstitialAdHolder, or the cast throws.
        return (adObj == null) ? null : (InterstitialAdHolder) (adObj);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public boolean show() {
        InterstitialAdHolder holder = getInterstitialData();
        // Returns false without showing anything when the holder or its dialog is missing. True
        // only means the ad was passed to the dialog.
        if (holder == null) return false;
        AppLovinInterstitialAdDialog dialog = holder.dialog;
        if (dialog == null) return false;
        dialog.showAndRender(getInterstitialData().ad);
        return true;
    }
}
