/*
 * Ad holder with type code 50 that keeps a MoPub banner view in the inherited adObj field. getView
 * and getBannerView return that object cast to MoPubView, or null while no ad is held. release and
 * setEnabled act on the view only when it is present.
 */
package unnamed;

import com.mopub.mobileads.MoPubView;
import com.snail.utilsdk.LogUtils;

public class MoPubBannerAdHolder extends AdSource {
    @Override
    public Object getView() {
        return (Object) this.getBannerView();
    }

    public MoPubBannerAdHolder() {
        this.type = 50;
    }

    public MoPubView getBannerView() {
        MoPubView view;
        if(this.adObj == null) {
            view = null;
        } else {
            view = (MoPubView)this.adObj;
        }

        return view;
    }

    @Override
    public void release() {
        // The base release runs first, then the listener is detached and the view destroyed.
        super.release();
        MoPubView view = this.getBannerView();
        if(view == null) {
        } else {
            view.setBannerAdListener(null);
            view.destroy();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        MoPubView view = this.getBannerView();
        if(view == null) {
        } else {
            // Logs the requested state and the ad id under the AdModule tag when logging is on.
            if(LogUtils.isLogEnabled()) {
                StringBuilder message = new StringBuilder();
                message.append("设置是否开启刷新功能=setAutorefreshEnabled=");
                message.append(enabled);
                message.append("---id==");
                message.append(this.adId);
                LogUtils.logInfo("AdModule", message.toString());
            }

            view.setAutorefreshEnabled(enabled);
        }
    }
}
