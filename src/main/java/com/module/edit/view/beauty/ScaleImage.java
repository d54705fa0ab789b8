/*
 * Shows its drawable fitted and centred in the view through an image matrix built from a fit step
 * followed by a user zoom. updateMatrix rebuilds that matrix whenever the drawable, the size or
 * the zoom changes. send maps one-finger touches back through its inverse into drawable pixels. A
 * second finger turns the gesture into a pinch: the listener first gets an up at (-1, -1) and then
 * hears nothing more until the next first-finger down.
 */
package com.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that fits its picture, zooms and pans it with two fingers, and hands one-finger
 * touches on in the picture's own pixels.
 */
public class ScaleImage extends ImageView {

    public interface OnTouchInterface {
        /**
         * @param action  0 down, 1 move, 2 up; an up at x = -1 ends the touch without applying it
         *                (a second finger came down)
         * @param x       in picture pixels
         * @param y       in picture pixels
         * @param percent the zoom of the picture over its fitted size
         */
        void onTouchAction(int action, float x, float y, float percent);
    }

    /**
     * Optional; with none set, touches still zoom but nothing is reported.
     */
    private OnTouchInterface onTouchInterface;
    /**
     * Only ever post-scaled uniformly and post-translated in view pixels, so its x scale is the
     * zoom and it applies on top of the fit step.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * True from a second finger's down until the gesture's up or cancel; while set, one-finger
     * moves and the final up are not reported.
     */
    private boolean zooming;
    private float lastSpan, lastFocusX, lastFocusY;

    public ScaleImage(Context context) {
        this(context, null);
    }

    public ScaleImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    public void setOnTouchInterface(OnTouchInterface onTouchInterface) {
        this.onTouchInterface = onTouchInterface;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Skipped until both a drawable and a laid-out size exist; onSizeChanged or the next
        // setImageDrawable calls it again.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        drawMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Zoom is applied after fitting, in view space: a 2000x1000 picture in a 1000x1000 view
        // fits at 0.5, and a zoom of 2 then shows it at 1.0.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    private float zoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void send(int action, float x, float y) {
        if (onTouchInterface == null) {
            return;
        }
        Matrix inverse = new Matrix();
        drawMatrix.invert(inverse);
        float[] point = {x, y};
        // The inverse takes view pixels to drawable pixels; with the fit above at zoom 1, view x
        // 500 maps to picture x 1000.
        inverse.mapPoints(point);
        onTouchInterface.onTouchAction(action, point[0], point[1], zoom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                zooming = false;
                send(0, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!zooming && onTouchInterface != null) {
                    // Sent once per gesture so the listener drops what the first finger started;
                    // later extra fingers find zooming already set.
                    onTouchInterface.onTouchAction(2, -1, -1, zoom());
                }
                zooming = true;
                lastSpan = span(event);
                lastFocusX = (event.getX(0) + event.getX(1)) / 2;
                lastFocusY = (event.getY(0) + event.getY(1)) / 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!zooming) {
                    send(1, event.getX(), event.getY());
                } else if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    float fx = (event.getX(0) + event.getX(1)) / 2;
                    float fy = (event.getY(0) + event.getY(1)) / 2;
                    if (lastSpan > 0) {
                        // Scales by the change in finger distance about the current midpoint, e.g.
                        // a span going from 200 to 300 zooms by 1.5; a previous span of 0 is
                        // skipped so nothing divides by zero.
                        zoomMatrix.postScale(span / lastSpan, span / lastSpan, fx, fy);
                    }
                    // Then pans by how far the midpoint moved since the last event.
                    zoomMatrix.postTranslate(fx - lastFocusX, fy - lastFocusY);
                    lastSpan = span;
                    lastFocusX = fx;
                    lastFocusY = fy;
                    updateMatrix();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger does not draw until the next down.
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!zooming) {
                    send(2, event.getX(), event.getY());
                }
                zooming = false;
                break;
        }
        return true;
    }

    private float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
