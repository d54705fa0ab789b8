/*
 * Every render goes through one posted Runnable, frame: requestRender, and with it setFilter and
 * setImage, raises the dirty flag and posts it, and scheduleFrame keeps at most one post pending.
 * A run renders when dirty is set or the filter's change count differs from the one last rendered,
 * and in continuous mode reposts itself every 16 ms while attached. Detaching cancels the pending
 * run; attaching posts it again if a render is still owed or the mode is continuous.
 */
package com.library.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.DetailStatTracker;

/**
 * Shows a picture with a filter applied. A render (requestRender, or every frame in which the
 * filter changed while the render mode is continuous) runs the filter on the CPU and shows the
 * result in {@link #mGLSurfaceView}. Holding the view reports to the hold listener.
 */
public class GPUImageView extends FrameLayout {

    public interface OnHoldListener {
        void onHoldStart();

        void onHoldStop();

        String getStatisticsName();
    }

    protected RenderSurface mGLSurfaceView;
    private final GPUImage gpuImage;
    private OnHoldListener holdListener;
    private int renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    private boolean dirty;
    private boolean frameScheduled;
    /**
     * Starts at -1, below any change count, so the first run with a filter renders even if dirty
     * is not set.
     */
    private int renderedChanges = -1;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that the continuous reschedule at the end of this run can post
            // again.
            frameScheduled = false;
            GPUImageFilter filter = gpuImage.getFilter();
            if (dirty || (filter != null && filter.getChangeCount() != renderedChanges)) {
                dirty = false;
                // Example: a parameter change moved the filter's count from 2 to 3, so this run
                // renders and records 3; the next run sees 3 and skips.
                renderedChanges = filter == null ? -1 : filter.getChangeCount();
                // With no image set this passes null and clears the shown picture.
                mGLSurfaceView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            }
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY && isAttachedToWindow()) {
                scheduleFrame(16);
            }
        }
    };

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        mGLSurfaceView = new RenderSurface(context);
        addView(mGLSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        // Any GPUImage.ScaleType maps to FIT_CENTER, replacing the CENTER_CROP set when the
        // surface is built.
        mGLSurfaceView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return gpuImage.getFilter();
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        requestRender();
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /**
     * Renders the picture again on the next frame.
     */
    public void requestRender() {
        dirty = true;
        scheduleFrame(0);
    }

    public void setHoldListener(OnHoldListener holdListener) {
        this.holdListener = holdListener;
    }

    public int getSurfaceViewWidth() {
        return mGLSurfaceView.getWidth();
    }

    public int getSurfaceViewHeight() {
        return mGLSurfaceView.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (holdListener != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                DetailStatTracker.trackContrastTouch(holdListener.getStatisticsName());
                holdListener.onHoldStart();
                // Consuming the down is what makes the later UP or CANCEL come to this view, so
                // the hold stop can be reported.
                return true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                holdListener.onHoldStop();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dirty || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            scheduleFrame(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        // Reset together with the removal, else scheduleFrame would take a run as still pending
        // and never post again.
        frameScheduled = false;
        super.onDetachedFromWindow();
    }

    private void scheduleFrame(long delayMillis) {
        // A request while a run is pending merges into it: a 0 ms request does not shorten a
        // pending 16 ms frame.
        if (!frameScheduled) {
            frameScheduled = true;
            postDelayed(frame, delayMillis);
        }
    }

    /**
     * Where the rendered picture shows: an image view that takes the GL surface's calls.
     */
    public class RenderSurface extends ImageView {
        RenderSurface(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
        }

        /**
         * RENDERMODE_CONTINUOUSLY renders every frame in which the filter's parameters changed;
         * RENDERMODE_WHEN_DIRTY only on requestRender.
         */
        public void setRenderMode(int mode) {
            renderMode = mode;
            // Switching to WHEN_DIRTY needs no cancel: the pending run sees the new mode and does
            // not repost.
            if (mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                scheduleFrame(0);
            }
        }
    }
}
