/*
 * Shows a loading overlay that covers its whole area with a half-transparent white and plays a
 * looping Lottie animation centred inside it. The constructor builds the animation child, onLayout
 * places it, and the visibility and attach callbacks start or stop it, so it only runs while the
 * view is shown and attached.
 */
package com.module.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import camera.photo.beauty.editor.R;

import com.airbnb.lottie.LottieAnimationView;

public class LongTimeLoadingView extends FrameLayout {
    private LottieAnimationView animationView;

    public LongTimeLoadingView(Context context) {
        this(context, null);
    }

    public LongTimeLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongTimeLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The ARGB value has alpha 0x7f, so the white is about half opaque and content behind
        // stays faintly visible.
        setBackgroundColor(0x7fffffff);
        animationView = new LottieAnimationView(getContext());
        animationView.setAnimation(R.raw.animation_loading);
        animationView.setRepeatCount(-1);// 无限循环
        addView(animationView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The child is half the parent's width and 16:9 tall. For example, a 1080x1920 parent
        // gives w=540 and h=960, placed at left=270 and top=480.
        int w = getMeasuredWidth()/2;
        int h = w*16/9;
        left = (getMeasuredWidth()-w)/2;
        top = (getMeasuredHeight()-h)/2;
        right = left +w;
        bottom = top + h;
        animationView.layout(left, top, right, bottom);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This reacts only to this view's own visibility change and not to an ancestor's. The null
        // check covers any call made before the constructor has assigned the child.
        if(changedView==this&&animationView!=null){
            if(visibility==View.VISIBLE){
                animationView.playAnimation();
            }else{
                animationView.cancelAnimation();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the animation, so it has to be restarted here when the view comes back
        // while visible.
        if(getVisibility()==View.VISIBLE){
            animationView.playAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animationView.cancelAnimation();
    }
}
