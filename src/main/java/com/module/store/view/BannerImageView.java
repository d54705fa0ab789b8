package com.module.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The banner at the top of the sticker detail screen: as wide as its parent, half as tall,
 * the picture cropped to fill it.
 */
public class BannerImageView extends ImageView {

    public BannerImageView(Context context) {
        this(context, null);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: a 1080 px wide parent gives a 540 px tall banner, even under
        // a fixed height.
        setMeasuredDimension(width, width / 2);
    }
}
