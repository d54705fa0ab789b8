/*
 * Draws one bitmap into a rectangle that grows from a source rect to a target rect when shown and
 * shrinks back to an origin rect when hidden, animating over 250 ms with a MatrixAnimation.
 * animateShowFrom and animateHideTo reset the rects, then post a runnable that builds a
 * translate-then-scale matrix and starts the shared animation through setAnimationImageMatrix.
 * Each onDraw reads the animation's current matrix and maps sourceRect through it into drawRect,
 * offset by contentRect's size. Because that path invalidates, frames keep coming until the
 * animation ends. When a hide ends, the listener is told and drawing stops.
 */
package com.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.library.utils.MatrixAnimation;

public class CollageScaleDragView extends RelativeLayout {

    private Bitmap bitmap;
    private VisibilityListener listener;

    /**
     * When false, onDraw draws nothing.
     */
    private boolean visible = false;
    /**
     * animatingShow and animatingHide record which animation was started, so onAnimationEnd
     * reports a hide and nothing else.
     */
    private boolean animatingShow = false;
    private boolean animatingHide = false;
    /**
     * Set when an animation starts and cleared by the first onDraw after it has ended. A posted
     * show is skipped while it is true.
     */
    private boolean animationRunning = false;

    private MatrixAnimation matrixAnimation = null;
    private Transformation transformation = null;

    private Matrix targetMatrix;
    private Matrix startMatrix;

    private RectF drawRect;
    private RectF mappedRect;
    /**
     * sourceRect is the rect the animation matrix is applied to. mappedRect holds the last result.
     * Only contentRect's right and bottom are used, as an x/y offset. originRect is where a hide
     * returns to.
     */
    private RectF sourceRect;
    private RectF contentRect;
    private RectF originRect;

    public CollageScaleDragView(Context context) {
        this(context, null);
    }

    public CollageScaleDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageScaleDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; without this call the bitmap would never be drawn.
        setWillNotDraw(false);
        targetMatrix = new Matrix();
        startMatrix = new Matrix();
        contentRect = new RectF();
        mappedRect = new RectF();
        drawRect = new RectF();
        sourceRect = new RectF();
        originRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible || bitmap == null || bitmap.isRecycled())
            return;
        // getTransformation moves the animation to the current time. setDrawMatrix then
        // invalidates, which schedules the next frame until hasEnded is true.
        if (matrixAnimation != null && !matrixAnimation.hasEnded()) {
            matrixAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
            setDrawMatrix(transformation.getMatrix());
        } else {
            animationRunning = false;
        }
        // A null source rect draws the whole bitmap, scaled to fill drawRect.
        canvas.drawBitmap(bitmap, null, drawRect, null);
    }

    /**
     * Example: sourceRect (0,0,100,100) under a 2x scale about (0,0) maps to (0,0,200,200). With
     * contentRect (0,0,10,20), drawRect becomes (10,20,210,220).
     */
    public void setDrawMatrix(Matrix matrix) {
        matrix.mapRect(mappedRect, sourceRect);
        RectF rect = new RectF(mappedRect);
        rect.offset(contentRect.right, contentRect.bottom);
        drawRect.set(rect);
        invalidate();
    }

    public void setContentSize(float width, float height) {
        // While animating, only the offset is stored and the next frame applies it. Otherwise
        // drawRect is rebuilt from the last mapped rect right away.
        if (matrixAnimation != null && !matrixAnimation.hasEnded()) {
            contentRect.set(0, 0, width, height);
        } else {
            contentRect.set(0, 0, width, height);
            RectF rect = new RectF(mappedRect);
            rect.offset(contentRect.right, contentRect.bottom);
            drawRect.set(rect);
            invalidate();
        }
    }

    /**
     * The picture is drawn at source at once, and the animation to target starts on a later
     * message-loop pass.
     */
    public void animateShowFrom(final RectF source, final RectF target, RectF origin) {
        visible = true;
        sourceRect.set(source);
        mappedRect.set(source);
        drawRect.set(source);
        originRect.set(origin);
        // A zero offset keeps the first frame exactly on source.
        contentRect.set(0, 0, 0, 0);
        invalidate();
        post(new Runnable() {

            @Override
            public void run() {
                if (animationRunning)
                    return;
                animatingShow = true;
                // An identity start matrix makes the animation begin with sourceRect unchanged.
                startMatrix.reset();
                targetMatrix.reset();
                // move the source onto the target's corner, then scale it to the target's size
                targetMatrix.postTranslate(target.left - source.left, target.top - source.top);
                // Example: source (0,0,100,50) and target (20,10,220,110). The translate gives
                // (20,10,120,60), and scaling by 2 and 2 about (20,10) gives (20,10,220,110).
                // source needs a nonzero width and height.
                targetMatrix.postScale(target.width() / source.width(), target.height() / source.height(), target.left, target.top);
                setAnimationImageMatrix(targetMatrix);
                invalidate();
            }
        });
    }

    public void animateHideTo() {
        // Hiding a view that is already hidden does nothing.
        if (!visible)
            return;
        // These are snapshots taken now; the runnable uses them even if the fields change before
        // it runs.
        final RectF origin = new RectF(originRect);
        final RectF current = new RectF(drawRect);

        // The rect currently on screen, even in the middle of a show, becomes the starting point
        // of the hide.
        sourceRect.set(current);
        mappedRect.set(current);
        drawRect.set(current);
        contentRect.set(0, 0, 0, 0);
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {

                // Unlike a show, a hide does not wait for a running animation; it cancels that
                // animation and starts its own.
                if (matrixAnimation != null && !matrixAnimation.hasEnded()) {
                    matrixAnimation.cancel();
                }
                animatingHide = true;
                startMatrix.reset();
                targetMatrix.reset();
                targetMatrix.postTranslate(origin.left - current.left, origin.top - current.top);
                targetMatrix.postScale(origin.width() / current.width(), origin.height() / current.height(), origin.left, origin.top);
                setAnimationImageMatrix(targetMatrix);
                invalidate();
            }
        });
    }

    public void setShow(boolean show) {
        // Stops any animation and switches drawing on or off with no transition.
        if (matrixAnimation != null && !matrixAnimation.hasEnded()) {
            matrixAnimation.cancel();
        }
        visible = show;
        postInvalidate();
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * The MatrixAnimation and its listener are created on the first call only. Later calls just
     * replace the start and end matrices and restart it.
     */
    public void setAnimationImageMatrix(Matrix imageMatrix) {
        animationRunning = true;
        if (transformation == null)
            transformation = new Transformation();
        if (matrixAnimation == null) {
            matrixAnimation = new MatrixAnimation(startMatrix, imageMatrix);
            matrixAnimation.setDuration(250);
            // With a factor of 3 the motion starts slowly and speeds up sharply toward the end.
            matrixAnimation.setInterpolator(new AccelerateInterpolator(3));
            matrixAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // listener is not null-checked, so setListener must be called before a hide
                    // can finish.
                    if (animatingHide) {
                        animatingHide = false;
                        listener.onVisibilityChanged(false);
                        setShow(false);
                    }
                    if (animatingShow) {
                        animatingShow = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        matrixAnimation.setStartMatrix(startMatrix);
        matrixAnimation.setEndMatrix(imageMatrix);
        matrixAnimation.start();
    }

    /**
     * The bitmap is only stored; the next frame draws it, and a recycled bitmap is skipped.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
