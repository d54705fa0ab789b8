// Stand-in for MoPub's banner view com.mopub.mobileads.MoPubView (MoPub SDK, not served): a load answers on the
// main looper, no fill unless adstandin.AdFill.fill; a filled banner reports its impression (expanded) when attached.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import adstandin.AdFill;

public class MoPubView extends FrameLayout {
    private BannerAdListener listener;
    private boolean loaded;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (listener != null) {
                    listener.onBannerClicked(MoPubView.this);
                }
            }
        });
    }

    /**
     * An empty body; MoPub uses the unit to request the ad.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setKeywords(String keywords) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * An empty body, so a banner never refreshes, unlike MoPub, which reloads it on a timer when
     * autorefresh is on.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void loadAd() {
        final boolean fill = AdFill.fill;
        AdFill.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                loaded = fill;
                if (fill) {
                    listener.onBannerLoaded(MoPubView.this);
                } else {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    /**
     * MoPub calls onBannerExpanded when the banner opens full screen, not on attach, and
     * onBannerCollapsed when it closes; here collapse never comes.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) {
            listener.onBannerExpanded(this);
        }
    }

    public void destroy() {
        listener = null;
    }
}
