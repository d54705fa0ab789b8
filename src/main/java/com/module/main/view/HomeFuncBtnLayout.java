/*
 * Linear layout whose measured width is forced to 22.8% of CollageRectUtils.width, whatever width
 * the parent offers, while the height spec passes through unchanged.
 */
package com.module.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.CollageRectUtils;

public class HomeFuncBtnLayout extends LinearLayout {

    public HomeFuncBtnLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeFuncBtnLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With CollageRectUtils.width at 1080 this gives (int) 246.24 = 246 px, measured EXACTLY.
        int realWidth = (int) (0.228f * CollageRectUtils.width);
        int realWidthSpec = MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY);
        super.onMeasure(realWidthSpec, heightMeasureSpec);
    }

}
