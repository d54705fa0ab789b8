/*
 * Draws a pulsing circular backdrop behind this layout's children. It paints an outer filled
 * circle whose radius oscillates, then a shadowed disc and a gradient disc of fixed size.
 * onMeasure fixes the view to a square sized from the screen width and the scale, and
 * onSizeChanged builds the gradient and shadow for that size. The repeating animator drives
 * onAnimationUpdate, which recomputes the outer radius and invalidates so dispatchDraw paints the
 * new frame; visibility changes pause and resume it, and detaching stops it.
 */
package com.module.main.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.library.utils.DimenUtils;
import com.module.AppApplication;

public class AnimationStoreBgView extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Computed once per process from the application context. With a 1080 px wide screen it is
     * (int) 35.64 = 35 px, the distance the outer circle grows beyond the base radius.
     */
    private static final int pulseAmplitude = (int) (DimenUtils.getScreenWidth(AppApplication.getAppContext()) * 0.033);

    private float scale = 1f;

    private Shader gradientShader;

    private Paint fillPaint;
    private Paint strokePaint;
    private Paint shadowPaint;

    private int baseDiameter;
    private float pulseRadius;

    private ValueAnimator pulseAnimator;

    public AnimationStoreBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationStoreBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();

        // The shadow layer set on shadowPaint is applied to shapes by software rendering, so the
        // view draws on a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x21F5AD23);

        // Left at the default FILL style, so this paint fills the inner disc with the gradient set
        // in onSizeChanged.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        pulseAnimator = new ValueAnimator();
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.setFloatValues(0f, 1f);
        pulseAnimator.setDuration(1000);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE with infinite repeats runs the value from 0 to 1 and back again, so the circle
        // grows for one second and shrinks for the next.
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(this);
        pulseAnimator.start();

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setAlpha(178);
    }

    public void setScale(float scale) {
        this.scale = scale;
        // The scale is only read in onMeasure, so a layout pass is requested.
        requestLayout();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // baseDiameter / 2 is integer division: with baseDiameter 299 and amplitude 35, the radius
        // swings between 149 and 184.
        pulseRadius = baseDiameter / 2 + value * pulseAmplitude;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, pulseRadius, fillPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, baseDiameter / 2, shadowPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, baseDiameter / 2, strokePaint);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored. A screen width of 1080 at scale 1 gives (int) 299.16 =
        // 299, so the square side is 299 + 2 * 35 = 369, room for the outer circle at its widest.
        baseDiameter = (int) (DimenUtils.getScreenWidth(getContext()) * 0.277 * scale);
        int size = baseDiameter + pulseAmplitude * 2;
        int widthSize = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        int heightSize = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Built here because the gradient runs diagonally from the top-left to the bottom-right
        // corner of the current size.
        gradientShader = new LinearGradient(0, 0, w, h, new int[]{0xFFF5AF29, 0xFFF57F29}, null,
                                            Shader.TileMode.CLAMP);
        strokePaint.setShader(gradientShader);

        shadowPaint.setShadowLayer(10, 0, DimenUtils.dp2px(AppApplication.getAppContext(), 2),
                                   0xFFF5AF29);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pulseAnimator.cancel();

        if (pulseAnimator != null) {
            pulseAnimator.removeAllListeners();
            pulseAnimator.removeAllUpdateListeners();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (pulseAnimator != null) {
            if (visibility == VISIBLE) {
                // Starting only when not already running keeps repeated VISIBLE notifications from
                // restarting the pulse from its beginning.
                if (!pulseAnimator.isRunning()) {
                    pulseAnimator.start();
                }
            } else {
                pulseAnimator.cancel();
            }
        }
    }

}
