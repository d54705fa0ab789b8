/*
 * Installs itself as the ImageView's touch listener and turns pinch, drag and double-tap into
 * changes of suppMatrix. update() rebuilds baseMatrix from the scale type and the padded view
 * size. Every change ends in applyMatrix, which composes base then supp into drawMatrix, measures
 * the resulting picture rectangle and pulls it back into place. It then hands the matrix to the
 * ImageView and the rectangle to the listener. The three matrices and the values array are shared
 * scratch state, reused across calls.
 */
package com.library.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * The zoom and pan of a PhotoView: the base matrix places the picture by the scale type, the
 * user's matrix zooms (1 to 3 times) and pans it within the view; each change sets the view's
 * image matrix and tells the listener where the picture now is.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /**
     * Pinch zoom is clamped between MIN_SCALE and MAX_SCALE, and double-tap cycles through MID,
     * MAX and MIN.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    /**
     * Scale-type placement of the drawable's intrinsic pixels in the padded view; only update()
     * rebuilds it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan applied after baseMatrix. Its x scale is what getScale reports.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch composition of base then supp. getDisplayRect and applyMatrix recompute it, and it
     * is handed to the ImageView.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * The same rectangle is returned by every getDisplayRect call, so callers that keep it must
     * copy it.
     */
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomable = true;
    private OnMatrixChangedListener matrixChangeListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Replaces any touch listener already set on the view.
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float scale = getScale();
                        // Example: at scale 2.5, a factor of 1.5 would reach 3.75, so the factor
                        // becomes 3 / 2.5 = 1.2 and the zoom stops at exactly 3.
                        if (scale * factor > MAX_SCALE) {
                            factor = MAX_SCALE / scale;
                        } else if (scale * factor < MIN_SCALE) {
                            factor = MIN_SCALE / scale;
                        }
                        // Scaling about the gesture focus keeps the point between the fingers
                        // fixed on screen.
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // Drags are ignored while a pinch is running, so the two gestures do not
                        // both move the picture.
                        if (scaleDetector.isInProgress()) {
                            return false;
                        }
                        // onScroll distances point opposite to the finger's motion, hence the
                        // negation: the picture follows the finger.
                        suppMatrix.postTranslate(-dx, -dy);
                        applyMatrix();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // From 1 the tap goes to 1.75, from 1.75 up to just below 3 it goes to 3,
                        // and at 3 it returns to 1; applyMatrix then resets supp at 1.
                        float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                        suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                        applyMatrix();
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Taps confirmed not to be double taps go to the view's normal click
                        // handling.
                        return imageView.performClick();
                    }
                });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        // The picture is re-placed at zoom 1 whether zooming was turned on or off.
        update();
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        this.matrixChangeListener = listener;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // Null and the current type are ignored, so the user's zoom is not reset without a change.
        if (scaleType != null && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    /**
     * The zoom the user added to the scale type's placement (1 = none).
     */
    public float getScale() {
        suppMatrix.getValues(values);
        // Reading only the x scale is enough, because suppMatrix is only ever reset, translated or
        // scaled equally on both axes.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Where the picture is drawn, in view coordinates; null without a picture.
     */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Starts from the intrinsic size because both matrices map drawable pixels to view pixels.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // drawMatrix is rebuilt here so the result reflects suppMatrix changes made since the last
        // applyMatrix.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomable || imageView.getDrawable() == null) {
            return false;
        }
        // Once a touch starts on the picture, a scrolling parent is stopped from taking over the
        // gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // The non-short-circuit OR always feeds the event to the gesture detector too, and it
        // reports the event as handled if either detector used it.
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }

    /**
     * Places a new picture, or the picture in a resized view, at zoom 1.
     */
    public void update() {
        // The user zoom is reset first, so any layout or scale-type change drops the current zoom
        // and pan.
        suppMatrix.reset();
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // With no picture, or with a zero-sized view or drawable, baseMatrix stays the identity
        // and the divisions below are never reached.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float ws = vw / dw;
            float hs = vh / dh;
            switch (scaleType) {
                case MATRIX:
                    break;
                case CENTER:
                    // CENTER keeps the native size. A 200x100 picture in a 100x100 view is shifted
                    // by (-50, 0) and overflows left and right.
                    baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                    break;
                case CENTER_CROP: {
                    // Uses the larger ratio so the picture covers both axes. Example: 200x100 into
                    // 100x100 gives ws 0.5, hs 1 and s 1, so the height fits and the 200-wide
                    // picture starts at -50.
                    float s = Math.max(ws, hs);
                    baseMatrix.postScale(s, s);
                    baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                    break;
                }
                case CENTER_INSIDE: {
                    // Fits inside but is capped at 1, so the picture never grows. A 50x50 picture
                    // in a 100x100 view stays 50x50 at offset 25.
                    float s = Math.min(1f, Math.min(ws, hs));
                    baseMatrix.postScale(s, s);
                    baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                    break;
                }
                default: {
                    // FIT_START, FIT_END and FIT_XY map to START, END and FILL; FIT_CENTER and any
                    // other type fall back to CENTER.
                    Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                            : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                            : scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
                            : Matrix.ScaleToFit.CENTER;
                    baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), fit);
                    break;
                }
            }
        }
        applyMatrix();
    }

    /**
     * Keeps the zoomed picture covering the view on each axis where it is larger, centred where
     * it is smaller, then shows it.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = axisShift(rect.left, rect.right, vw);
            float dy = axisShift(rect.top, rect.bottom, vh);
            // At or below zoom 1, any pan is discarded and the picture returns to its base
            // placement.
            if (getScale() <= MIN_SCALE) {
                suppMatrix.reset();
                rect = getDisplayRect();
            } else if (dx != 0 || dy != 0) {
                // The correction goes into suppMatrix, so the next gesture starts from it. rect is
                // then measured again so the listener sees the final position.
                suppMatrix.postTranslate(dx, dy);
                rect = getDisplayRect();
            }
        }
        // When a picture exists, drawMatrix was last rebuilt inside getDisplayRect, so it already
        // includes the reset or the correction.
        imageView.setImageMatrix(drawMatrix);
        if (rect != null && matrixChangeListener != null) {
            // The listener gets a copy because displayRect is overwritten on the next call.
            matrixChangeListener.onMatrixChanged(new RectF(rect));
        }
    }

    /**
     * Returns the shift along one axis that centres a picture no longer than the view, or closes a
     * gap at the start or end of a longer one. Example with a view size of 100: a picture at 0..60
     * gets (100 - 60) / 2 - 0 = 20, one at 30..230 gets -30, and one at -150..50 gets 50.
     */
    private static float axisShift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
