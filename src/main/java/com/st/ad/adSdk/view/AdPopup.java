package com.st.ad.adSdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.mylibrary.R;
import com.st.ad.adSdk.configure.AdConfig;

import unnamed.AdHelper;
import unnamed.AdSource;

/** A dialog that shows an ad that is not full screen by itself (a native ad or a banner) over the screen. */
public class AdPopup extends Dialog {
    private AdSource ad;

    public AdPopup(Context context) {
        super(context);
    }

    /** Lays the ad out in the module's layout; a close button ends the dialog and uses the ad up. */
    public void setAd(AdSource ad, AdConfig config) {
        this.ad = ad;
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        // Without a module config the default big layout is used.
        int layout = config != null ? AdHelper.getBigLayoutId(context, config) : R.layout.ad_default_big_layout;
        // The layout's root must be a CombinationAdLayout, or this cast throws.
        CombinationAdLayout view = (CombinationAdLayout) LayoutInflater.from(context).inflate(layout, content, false);
        // Index 0 puts an ad that is a view ahead of the layout's other children.
        view.bindAd(ad, 0, content, config != null ? config.viewStyle : null, config != null ? config.viewOptions : null);
        View close = view.findViewById(R.id.ad_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing goes through dismiss, so the ad is released the same way as on back
                    // or outside touch.
                    dismiss();
                }
            });
        }
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void dismiss() {
        // Every way the dialog ends passes through here, so the ad is invalidated and released
        // once the popup is gone.
        super.dismiss();
        if (ad != null) {
            ad.invalidate();
            ad.release();
        }
    }
}
