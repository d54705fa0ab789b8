/*
 * A LinearLayout that shows one loaded ad inside a host container. bindAd moves the layout into
 * the group and drops any earlier embedded ad. It then either embeds an ad that is itself a View,
 * or fills its own child views from a native ad's fields and registers clicks and impressions.
 * Last, it applies an optional card style. Ads of any other kind hide the layout.
 */
package com.st.ad.adSdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.mylibrary.R;
import com.mintegral.msdk.out.Campaign;
import com.st.ad.adSdk.configure.StyleOptions;
import com.st.ad.adSdk.configure.StyleRule;

import unnamed.AdSource;
import unnamed.BannerHolder;
import unnamed.NativeAdHolder2;
import unnamed.NativeHolder;

/**
 * The view of one ad (the root of the ad_default_* layouts): a native ad fills its icon, title (Summary),
 * text (tips), action (right_enter) and image (banner_image); an ad that is a view itself (a banner) takes
 * the place of those. The module's view style decorates it.
 */
public class CombinationAdLayout extends LinearLayout {
    /**
     * The embedded view of the last view-type ad bound here; it is removed before the next bind,
     * so at most one is ever attached.
     */
    private View adView;

    public CombinationAdLayout(Context context) {
        super(context);
    }

    public CombinationAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts this layout into group with the ad at index of its source, styled by the module's view style. */
    public void bindAd(AdSource ad, int index, ViewGroup group, StyleRule style, StyleOptions options) {
        // The layout is detached from any earlier parent first, because a view can have only one
        // parent and addView would throw otherwise.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The host group is emptied, so this layout becomes its only child.
        group.removeAllViews();
        group.addView(this);
        if (adView != null) {
            removeView(adView);
            adView = null;
        }
        Object obj = ad.getAdObject();
        // A banner holder is unwrapped to its view and then handled like any other view ad.
        if (obj instanceof BannerHolder) {
            obj = ((BannerHolder) obj).view;
        }
        if (obj instanceof View) {
            // The layout's own children are hidden so the embedded ad view shows alone.
            showContent(false);
            adView = (View) obj;
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // The ad view takes the full width, and its height comes from the ad view itself.
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else if (obj instanceof NativeAdHolder2 && ((NativeAdHolder2) obj).getCampaign() != null) {
            NativeAdHolder2 holder = (NativeAdHolder2) obj;
            Campaign campaign = holder.getCampaign();
            showContent(true);
            setText(R.id.Summary, campaign.getAppName());
            setText(R.id.tips, campaign.getAppDesc());
            setText(R.id.right_enter, campaign.getAdCall());
            setImage(R.id.icon, campaign.getIconUrl());
            setImage(R.id.banner_image, campaign.getImageUrl());
            holder.handler.registerView(this, campaign);
        } else if (obj instanceof NativeHolder && ((NativeHolder) obj).ad != null) {
            final NativeHolder holder = (NativeHolder) obj;
            showContent(true);
            setText(R.id.Summary, holder.ad.getTitle());
            setText(R.id.tips, holder.ad.getDescriptionText());
            setText(R.id.right_enter, holder.ad.getCtaText());
            setImage(R.id.icon, holder.ad.getIconUrl());
            setImage(R.id.banner_image, holder.ad.getImageUrl());
            // The whole layout is the click target. The shown callback fires on every bind, right
            // after the fields are filled.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.listener.onClicked();
                }
            });
            holder.listener.onShown();
        } else {
            // Unknown objects, and holders without a campaign or an ad, hide the layout and return
            // before any styling.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        applyStyle(style, options);
    }

    private void showContent(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(show ? VISIBLE : GONE);
        }
    }

    private void setText(int id, String text) {
        View view = findViewById(id);
        // Missing or non-text views are skipped, so a layout without one of these ids still binds.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private void setImage(int id, String url) {
        View view = findViewById(id);
        // A null or empty URL leaves the image view as it was.
        if (view instanceof ImageView && !TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).into((ImageView) view);
        }
    }

    private float dp(long value) {
        // Converts dp to pixels for this display; for example, 8 dp at density 2.0 gives 16 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Border, background, radius and shadow of the view style; the rule's value is in dp. */
    private void applyStyle(StyleRule style, StyleOptions options) {
        // With no style, no options or a disabled rule, the current background is left untouched.
        if (style == null || options == null || !style.value.isEnabled()) {
            return;
        }
        float value = dp(style.value.getValue());
        GradientDrawable background = new GradientDrawable();
        background.setColor(options.isBackground() ? Color.WHITE : Color.TRANSPARENT);
        if (options.isBorder() || options.isOutline()) {
            // Border and outline draw the same light-gray stroke: 1 dp rounded, never under 1 px.
            // For example, density 2.0 gives 2 px.
            background.setStroke(Math.max(1, Math.round(dp(1))), Color.LTGRAY);
        }
        if (options.isRadius()) {
            background.setCornerRadius(value);
            // Clipping to the outline keeps the children inside the rounded corners.
            setClipToOutline(true);
        }
        setBackground(background);
        if (options.isShadow()) {
            // The same dp value serves as both the corner radius and the elevation.
            setElevation(value);
        }
    }
}
