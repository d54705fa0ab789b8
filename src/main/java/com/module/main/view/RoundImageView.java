/*
 * Clips an image view's drawing to a rounded rectangle that covers the whole view. The corner
 * radius is in pixels and is set through setRadius. With the default of 0, the corners stay
 * square.
 */
package com.module.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 可设置圆角的ImageView
 */
public class RoundImageView extends AppCompatImageView {
    private int radius = 0;
    private Path clipPath;
    private RectF bounds;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.clipPath = new Path();
        this.bounds = new RectF();
    }

    public void setRadius(int radius) {
        // invalidate makes the new radius take effect on the next onDraw.
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current size, so it follows resizes and
        // radius changes. It is clipped before super.onDraw so that the image itself is cut to the
        // rounded shape.
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        clipPath.close();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
