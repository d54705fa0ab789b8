/*
 * Applies a movable blur to an image on a GL surface, with two filters: a circular blur that
 * leaves a round area sharp and a tilt-shift blur that leaves a band sharp. Touches go to a
 * GestureRouter, which calls back the listener methods below. Down and drag move the sharp area,
 * pinch resizes it, and rotate turns the band in linear mode. The blurMode field chooses which
 * filter each callback changes. While a gesture runs, a white mask weight of 0.85 is shown and
 * then set back to 0.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.library.gpuimage.GPUImageGaussianSelectiveBlurFilter;
import com.library.gpuimage.GPUImageTiltShiftFilter;
import com.library.gpuimage.GPUImageView;
import com.library.utils.GestureRouter;
import com.module.AppApplication;

import unnamed.RotateGestureDetector;
import unnamed.ScaleGestureDetector2;

public class BlurView extends GPUImageView implements GestureRouter.GestureListener {

    private GPUImageTiltShiftFilter tiltShiftFilter;
    private GPUImageGaussianSelectiveBlurFilter circularBlurFilter;
    /**
     * Set by setBlurMode; null until setImage or setBlurMode is first called, so both filter
     * branches fall to the tilt-shift filter before then.
     */
    private BlurMode blurMode;
    /**
     * Cached in onLayout and used as divisors to turn touch pixels into 0..1 filter coordinates.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private GestureRouter gestureRouter;
    private Handler handler = new Handler();

    enum BlurMode {CIRCULAR, LINEAR}

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFilters();
        // Continuous rendering lets filter parameter changes made from touch callbacks show on
        // screen without asking for a render each time.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        gestureRouter = new GestureRouter(AppApplication.getAppContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureRouter.dispatchTouchEvent(event);
        // Always consumes the event so the whole gesture stream, including moves and the final up,
        // reaches the router.
        return true;
    }

    //[0,100] -> [0,4]
    public void setStrength(int strength) {
        // Linear scale, for example strength 50 gives 50 / 100 * 4 = 2.0, and 100 gives 4.0.
        float blurSize = strength * 1.0f / 100 * 4;
        if (blurMode == BlurMode.CIRCULAR)
            circularBlurFilter.setBlurSize(blurSize);
        else
            tiltShiftFilter.setBlurSize(blurSize);
    }

    @Override
    public void setImage(Bitmap bitmap) {
        super.setImage(bitmap);
        // Each new image starts in circular mode with the circular filter reset.
        setBlurMode(BlurMode.CIRCULAR);
    }

    public void releaseFilters() {
        circularBlurFilter.destroy();
        tiltShiftFilter.destroy();
    }

    /**
     * Resets the chosen filter before installing it, so the focus area, radius and angle start
     * fresh on every mode switch.
     */
    public void setBlurMode(BlurMode blurMode) {
        this.blurMode = blurMode;
        if (blurMode == BlurMode.CIRCULAR) {
            circularBlurFilter.reset();
            setFilter(circularBlurFilter);
        } else {
            tiltShiftFilter.reset();
            setFilter(tiltShiftFilter);
        }
    }

    public Bitmap getBlurBitmap() {
        return getGPUImage().getBitmapWithFilterApplied();
    }

    private void initFilters() {
        if (tiltShiftFilter == null)
            tiltShiftFilter = new GPUImageTiltShiftFilter();
        if (circularBlurFilter == null)
            circularBlurFilter = new GPUImageGaussianSelectiveBlurFilter();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refreshed on each layout so the normalisation in onDown follows the current surface
        // size.
        surfaceWidth = getSurfaceViewWidth();
        surfaceHeight = getSurfaceViewHeight();
    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onDown(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        if (blurMode == BlurMode.CIRCULAR)
            circularBlurFilter.setExcludeCirclePoint(x / surfaceWidth, y / surfaceHeight);
        else
            tiltShiftFilter.setFocusCenter(x / surfaceWidth, y / surfaceHeight);
        applyWhiteMask();
    }

    @Override
    public void onUp(MotionEvent e) {
        removeWhiteMask();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Each drag step is handled as a new down at the current finger position, so the focus
        // follows the finger.
        onDown(e2);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector2 detector) {
        if (blurMode == BlurMode.CIRCULAR)
            circularBlurFilter.scaleExcludeRadius(detector.getScaleFactor());
        else
            tiltShiftFilter.scaleLevelDistance(detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector2 detector) {
        applyWhiteMask();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector2 detector) {
        // Only linear mode clears the mask here; in circular mode the weight is left as it is.
        if (blurMode == BlurMode.LINEAR)
            removeWhiteMask();
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        // Rotation has no effect in circular mode.
        if (blurMode == BlurMode.LINEAR)
            tiltShiftFilter.rotateFocusLevel(detector.getRotationDelta());
        return true;
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
        if (blurMode == BlurMode.LINEAR)
            applyWhiteMask();
        return true;
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
        removeWhiteMask();
    }

    private void removeWhiteMask() {
        if (blurMode == BlurMode.CIRCULAR)
            circularBlurFilter.setWhiteMaskWeight(0f);
        else
            tiltShiftFilter.setWhiteMaskWeight(0f);
    }

    private void applyWhiteMask() {
        if (blurMode == BlurMode.CIRCULAR)
            circularBlurFilter.setWhiteMaskWeight(0.85f);
        else
            tiltShiftFilter.setWhiteMaskWeight(0.85f);
    }

    public void showMaskTemporarily() {
        applyWhiteMask();
        // Clears any pending hide, so repeated calls restart the 250 ms window instead of an older
        // timer hiding the mask early.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeWhiteMask();
            }
        }, 250);
    }
}
