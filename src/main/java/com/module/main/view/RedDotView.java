/*
 * Makes an image view pulse by stretching it wider and squashing it on a repeating 3.6-second
 * loop, only while it is visible. onFinishInflate builds two linear, endlessly restarting
 * animators, one per axis, and their listeners copy each frame's value into scaleX or scaleY.
 * setVisibility starts both animators on VISIBLE and cancels them for any other value. The
 * animators exist only after onFinishInflate has run, so setVisibility relies on the view having
 * been inflated from XML first.
 */
package com.module.main.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class RedDotView extends AppCompatImageView {
    private ValueAnimator scaleXAnimator;
    private ValueAnimator scaleYAnimator;

    public RedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Nine keyframes over 3600 ms with a linear interpolator give eight segments of 450 ms
        // each: X pulses to 1.1 three times, then holds at 1 for the last two segments, a 900 ms
        // rest before restarting.
        scaleXAnimator = ValueAnimator.ofFloat(1,1.1f,1,1.1f,1,1.1f,1,1,1);
        // Y runs against X: when X widens to 1.1, Y drops to 0.9, and when X is back at 1, Y rises
        // to 1.2, so the dot squashes and stretches.
        scaleYAnimator = ValueAnimator.ofFloat(1,0.9f,1.2f,0.9f,1.2f,0.9f,1,1,1);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Both animators share duration and interpolator and are started together, so their
        // keyframes stay in step.
        scaleXAnimator.setDuration(3600);
        scaleYAnimator.setDuration(3600);
        scaleXAnimator.setInterpolator(new LinearInterpolator());
        scaleYAnimator.setInterpolator(new LinearInterpolator());
        scaleXAnimator.addUpdateListener(scaleXListener);
        scaleYAnimator.addUpdateListener(scaleYListener);
    }

    private ValueAnimator.AnimatorUpdateListener scaleXListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // Frames arriving while the view is not visible are ignored, so the scale is left
            // where it was.
            if (getVisibility() == VISIBLE) {
                setScaleX(value);
            }
        }
    };
    private ValueAnimator.AnimatorUpdateListener scaleYListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            if (getVisibility() == VISIBLE) {
                setScaleY(value);
            }
        }
    };

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            scaleXAnimator.start();
            scaleYAnimator.start();
        } else {
            scaleXAnimator.cancel();
            scaleYAnimator.cancel();
        }
    }
}
