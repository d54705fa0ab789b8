/*
 * Provides a title bar container that lifts itself with an elevation. Once inflated, it extends
 * its top padding so its children sit below a translucent status bar.
 */
package com.st.gdpr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.snail.utilsdk.StatusBarUtils;

public class TitleBarView extends FrameLayout {

    private boolean statusBarTranslucent = false;
    private Rect bounds = new Rect();


    public TitleBarView(Context context) {
        super(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // An elevation of 10 pixels casts a shadow on API 21 and later; ViewCompat makes the call
        // do nothing on older versions.
        ViewCompat.setElevation(this,10);
        setStatusBarTranslucent(true);
    }

    public void setStatusBarTranslucent(boolean translucent) {
        // Calls with the current value return early, so the status bar height is added or removed
        // only once per change; below API 19 nothing happens.
        if (statusBarTranslucent == translucent || Build.VERSION.SDK_INT < 19) {
            return;
        }
        statusBarTranslucent = translucent;

        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
        // The top padding grows or shrinks by the status bar height so the content sits below a
        // translucent status bar.
        this.setPadding(getPaddingLeft(), getPaddingTop() + (statusBarTranslucent ? statusBarHeight : -statusBarHeight), getPaddingRight(), getPaddingBottom());

        // Example: with a 1080-pixel-wide view and a 72-pixel status bar, bounds becomes the
        // rectangle from (0,0) to (1080,72), the strip behind the status bar.
        bounds.top = 0;
        bounds.left = 0;
        bounds.right = getWidth();
        bounds.bottom = statusBarHeight;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
