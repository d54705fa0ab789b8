/*
 * Shows a camera focus point as a white dot with a white ring that pulses in size. The
 * FocusIndicator callbacks post their work to the UI thread, where they set or clear the focus
 * coordinates and start or cancel one shared ValueAnimator. Each animation frame shrinks or grows
 * the ring radius and requests a redraw, and onDraw paints only while both coordinates are set.
 * release() detaches the animator's listeners, and startAnimation() attaches this view again.
 */
package com.module.camera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.library.utils.DimenUtils;

import unnamed.FocusIndicator;

public class AutoFocusView extends View implements FocusIndicator, ValueAnimator.AnimatorUpdateListener {
    /**
     * Pixel sizes are computed once, when the class loads, from dp values.
     */
    public static final int RING_RADIUS = DimenUtils.dp2px(35f);
    public static final int DOT_RADIUS = DimenUtils.dp2px(5f);
    public static final int STROKE_WIDTH = DimenUtils.dp2px(2f);

    private Paint fillPaint;
    private Paint strokePaint;

    /**
     * -1 in either coordinate means no focus point, and onDraw then draws nothing.
     */
    private int focusX = -1;
    private int focusY = -1;

    private ValueAnimator animator;

    /**
     * Only currentRadius changes per animation frame; the dot radius and stroke width keep their
     * initial values.
     */
    private int currentRadius = RING_RADIUS;
    private int fillRadius = DOT_RADIUS;
    private int strokeSize = STROKE_WIDTH;

    public AutoFocusView(Context context) {
        this(context, null);
    }

    public AutoFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeSize);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);

        // The ratio runs from 1 to 0.8 and back, 800 ms each way, without end. With a 100 px ring,
        // the radius pulses 100 → 80 → 100.
        animator = ValueAnimator.ofFloat(1, 0.8f);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(800);
        animator.addUpdateListener(this);
    }

    /**
     * Stops the pulse and drops every update listener, so frames no longer reach this view until
     * startAnimation adds it again.
     */
    public void release() {
        cancelAnimation();
        animator.removeAllUpdateListeners();
    }

    private void startAnimation() {
        cancelAnimation();
        // Re-registers this view so animation frames reach it even after release() removed all
        // listeners.
        animator.addUpdateListener(this);
        animator.start();
    }

    private void cancelAnimation() {
        animator.cancel();
    }

    @Override public void onProgress(final int x, final int y) {
        // Posting keeps field writes and animator calls on the UI thread, whichever thread reports
        // focus progress.
        post(new Runnable() {
            @Override public void run() {
                focusX = x;
                focusY = y;

                // Only a point with both coordinates non-negative starts the pulse.
                if (focusX >= 0 && focusY >= 0) {
                    startAnimation();
                }
            }
        });

    }

    @Override public void onOpen() {
        // Stops any running pulse and resets the point to -1, so the indicator disappears on the
        // next draw.
        post(new Runnable() {
            @Override public void run() {
                if (focusX >= 0 && focusY >= 0) {
                    cancelAnimation();
                }
                focusX = -1;
                focusY = -1;
            }
        });
    }

    @Override public void onClose() {
        // Same reset as onOpen: stop the pulse, then clear the point.
        post(new Runnable() {
            @Override public void run() {
                if (focusX >= 0 && focusY >= 0) {
                    cancelAnimation();
                }
                focusX = -1;
                focusY = -1;
            }
        });
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusX == -1 || focusY == -1) {
            return;
        }

        // The dot is drawn first and the ring over it, both centred on the focus point.
        canvas.drawCircle(focusX, focusY, fillRadius, fillPaint);
        canvas.drawCircle(focusX, focusY, currentRadius, strokePaint);
    }

    @Override public void onAnimationUpdate(ValueAnimator animation) {
        float ratio = (float) animation.getAnimatedValue();
        // The cast truncates, so a 105 px ring at ratio 0.8 becomes 84 px. postInvalidate can be
        // called from any thread.
        currentRadius = (int) (RING_RADIUS * ratio);
        postInvalidate();
    }
}
