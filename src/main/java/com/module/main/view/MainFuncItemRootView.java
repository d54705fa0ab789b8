/*
 * Frame layout whose height is always its measured width divided by ratio, with children allowed
 * to draw outside its bounds.
 */
package com.module.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MainFuncItemRootView extends FrameLayout {

    private float ratio = 1.2565217f;

    public MainFuncItemRootView(Context context) {
        this(context, null);
    }

    public MainFuncItemRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainFuncItemRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The incoming height spec is replaced: a width of 1000 px gives (int) 795.8 = 795 px,
        // measured EXACTLY.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize / ratio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        // No layout is requested here, so a new ratio shows on the next measure pass.
        this.ratio = ratio;
    }

}
