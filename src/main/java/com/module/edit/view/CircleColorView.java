/*
 * Draws a round colour swatch: a filled circle sized from the view width and padding, plus a light
 * grey ring drawn only when the colour is exactly white, so a white swatch stays visible on a
 * light background. In the layout editor the preview is red.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.library.utils.DimenUtils;

public class CircleColorView extends AppCompatTextView {

    private Paint fillPaint;
    private Paint strokePaint;
    private int radius;
    private int centerCoord;
    private boolean showOuterRing;
    /**
     * Stroke width for the ring and the inset of the ring from the fill edge.
     */
    private int borderWidth = DimenUtils.dp2px(1.0f);

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initPaints();
    }

    private void initPaints() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#d9d9d9"));
        strokePaint.setStrokeWidth(borderWidth);
        if (isInEditMode())
            setColor(Color.RED);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        // Only updates the paints; the new colour appears at the next draw.
        showOuterRing = color == Color.WHITE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec for both dimensions, so the view is measured square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerCoord = w / 2;
        // Only the left padding sets the inset; for example w=100 and paddingLeft=10 give centre
        // 50 and radius 40.
        radius = centerCoord - getPaddingLeft();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerCoord, centerCoord, radius, fillPaint);
        if (showOuterRing)
            canvas.drawCircle(centerCoord, centerCoord, radius - borderWidth, strokePaint);
    }
}
