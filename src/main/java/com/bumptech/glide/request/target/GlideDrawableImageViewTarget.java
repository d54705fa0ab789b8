/*
 * Shows GlideDrawable results in an ImageView. Each arriving drawable may first be wrapped so that
 * a near-square still image is squared. It is then handed to the parent target, remembered, given
 * the configured loop count and started. onStart and onStop later restart or stop that remembered
 * drawable.
 */
package com.bumptech.glide.request.target;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * ImageView target that starts each drawable and stops or restarts it with the lifecycle.
 */
public class GlideDrawableImageViewTarget extends ImageViewTarget<GlideDrawable> {
    private GlideDrawable resource;
    private int maxLoopCount;

    public GlideDrawableImageViewTarget(ImageView view) {
        // Delegates with LOOP_FOREVER, so animations repeat without end unless the two-argument
        // constructor is used.
        this(view, GlideDrawable.LOOP_FOREVER);
    }
 
    public GlideDrawableImageViewTarget(ImageView view, int maxLoopCount) {
        super(view);
        this.maxLoopCount = maxLoopCount;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        if (!resource.isAnimated()) {
            // A nearly square still image in a nearly square view is drawn squared to the view's width.
            float viewRatio = (float)view.getWidth() / (float)view.getHeight();
            float drawableRatio = (float)resource.getIntrinsicWidth() / (float)resource.getIntrinsicHeight();
            // Tolerance 0.05: a 100x104 view has ratio about 0.96 and qualifies. A zero height
            // gives an infinite or NaN ratio, so the test fails.
            if (Math.abs(viewRatio - 1f) <= 0.05f && Math.abs(drawableRatio - 1f) <= 0.05f) {
                // The wrapper takes the view width as its side, and from here on the parent
                // target, the field and the start call all get the wrapper rather than the
                // original drawable.
                resource = new SquaringDrawable(resource, view.getWidth());
            }
        }
        super.onResourceReady(resource, animation);
        // Kept for onStart and onStop; null until the first resource arrives.
        this.resource = resource;
        // Every drawable gets the same loop count before it starts, LOOP_FOREVER by default.
        resource.setLoopCount(maxLoopCount);
        resource.start();
    }

    @Override
    protected void setResource(GlideDrawable resource) {
        // Places the drawable, wrapped or not, straight into the view.
        view.setImageDrawable(resource);
    }

    @Override
    public void onStart() {
        // Does nothing before the first onResourceReady, because the field is still null then.
        if (resource != null) {
            resource.start();
        }
    }

    @Override
    public void onStop() {
        if (resource != null) {
            resource.stop();
        }
    }
}
