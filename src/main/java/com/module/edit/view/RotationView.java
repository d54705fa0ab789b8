/*
 * Shows a bitmap and lets the user tilt it by a free angle, turn it in quarter steps and mirror
 * it, then renders the same transform into a new bitmap. Free angles go through the image matrix,
 * rebuilt each time from baseMatrix, which fitImageToView computes once the view has a size.
 * Quarter turns and flips instead animate the view's own rotation and scale, tracked in
 * viewRotation, targetScaleX/Y and the flip flags. getRotateBitmap replays both layers on the
 * source bitmap, and onDraw clips to the fitted image and draws a dashed thirds grid over it.
 */
package com.module.edit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.library.utils.DimenUtils;
import com.module.AppApplication;

public class RotationView extends AppCompatImageView {

    /**
     * Scale the view animates to: the sign carries the mirror, and the size shrinks a sideways
     * image so it fits the view.
     */
    private float targetScaleX = 1f, targetScaleY = 1f;

    /**
     * Centres and fits the bitmap in the view; null until fitImageToView succeeds. Each free
     * rotation starts from it, so angles do not add up.
     */
    private Matrix baseMatrix;
    /**
     * Bitmap bounds mapped by baseMatrix into view coordinates; used as rotation pivot, clip area
     * and grid frame.
     */
    private RectF imageRect;
    /**
     * Last angle passed to applyRotation, absolute rather than cumulative.
     */
    private float rotateDegrees;
    /**
     * Flags refer to the image's own axes, so a flip made while the image lies sideways toggles
     * the other flag.
     */
    private boolean flippedHorizontal, flippedVertical;

    // 动画之间的变换需要依赖当前状态，保存当前状态
    private float viewRotation;

    private Paint gridPaint;
    private Path gridPath = new Path();
    /**
     * Forces the next onLayout to refit even when the bounds have not changed.
     */
    private boolean needsLayoutFit;
    /**
     * Set by flipAnimationListener; quarter turns and flips are ignored while it is true.
     */
    private boolean animating;

    public RotationView(Context context) {
        this(context, null);
    }

    public RotationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.MATRIX);

        gridPaint = new Paint();
        gridPaint.setColor(0x80ffffff);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(DimenUtils.dp2px(AppApplication.getAppContext(), 1));
        gridPaint.setPathEffect(new DashPathEffect(new float[] { DimenUtils.dp2px(getContext(), 4), DimenUtils.dp2px(getContext(), 1.2f) },
        0));
    }

    /**
     * View rotation and scale are reset at once, without animation; the image matrix is replaced
     * by the refit that the requested layout triggers.
     */
    public void resetState() {
        setRotation(0);
        setScaleX(1);
        setScaleY(1);
        rotateDegrees = 0;
        viewRotation = 0;
        targetScaleX = 1;
        flippedHorizontal = false;
        targetScaleY = 1;
        flippedVertical = false;
        needsLayoutFit = true;
        requestLayout();
    }

    /**
     * Rotates about the image centre, then enlarges by computeFitScale. For a square image at 45
     * degrees the factor is about 1.414; at 0 degrees it is 1.
     */
    public void applyRotation(float degrees) {
        // Fits lazily when called before layout; still null means no bitmap drawable or a
        // zero-size view.
        if (baseMatrix == null) fitImageToView();
        if (baseMatrix == null) return;

        Matrix preparedMatrix = new Matrix();
        preparedMatrix.set(baseMatrix);

        preparedMatrix.postRotate(degrees, imageRect.centerX(), imageRect.centerY());
        float fiScale = computeFitScale(degrees, imageRect.width(), imageRect.height());
        preparedMatrix.postScale(fiScale, fiScale, imageRect.centerX(), imageRect.centerY());

        rotateDegrees = degrees;
        setImageMatrix(preparedMatrix);
    }

    public void rotateCounterClockwise() {
        rotateByQuarterTurn(90);
    }

    public void rotateClockwise() {
        rotateByQuarterTurn(-90);
    }

    /**
     * Shared by turns and flips; on end, viewRotation is resynced from the view's real rotation.
     */
    private AnimatorListenerAdapter flipAnimationListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            viewRotation = getRotation();
        }
    };

    /**
     * View rotation grows clockwise, so subtracting makes +90 a counter-clockwise turn.
     */
    private void rotateByQuarterTurn(int degrees) {
        if (animating) return;

        if (imageRect == null) fitImageToView();
        if (imageRect == null) return;

        viewRotation -= degrees;
        animate().rotation(viewRotation).setDuration(200).setListener(flipAnimationListener).start();
        // An odd quarter means the image lies sideways: viewRotation -90 gives -90 % 360 / 90 =
        // -1, so abs 1; -180 gives 2 and takes the upright branch.
        if (Math.abs((viewRotation % 360) / 90) == 1 || Math.abs((viewRotation % 360) / 90) == 3) {
            // Sideways, the image's height spans the view's width. Example: view 1080 wide and
            // imageRect 1440 tall gives scale 0.75.
            if (imageRect.height() > imageRect.width()) {
                targetScaleX = getWidth() / imageRect.height() * (flippedHorizontal ? -1 : 1);
                targetScaleY = getWidth() / imageRect.height() * (flippedVertical ? -1 : 1);
            } else {
                targetScaleX = getHeight() / imageRect.width() * (flippedHorizontal ? -1 : 1);
                targetScaleY = getHeight() / imageRect.width() * (flippedVertical ? -1 : 1);
            }
        } else {
            // Upright the natural size returns, keeping only the mirror sign.
            targetScaleX = flippedHorizontal ? -1 : 1;
            targetScaleY = flippedVertical ? -1 : 1;
        }

        animate().scaleX(targetScaleX).scaleY(targetScaleY).setDuration(200).start();
    }

    /**
     * View scale is applied before view rotation, so when sideways the on-screen horizontal axis
     * is the view's Y axis and scaleY is negated.
     */
    public void flipHorizontal() {
        if (animating) return;

        if (Math.abs((viewRotation % 360) / 90) == 1 || Math.abs((viewRotation % 360) / 90) == 3) {
            flippedVertical = !flippedVertical;
            targetScaleY = -targetScaleY;
            animate().scaleY(targetScaleY).setDuration(200).setListener(flipAnimationListener).start();
        } else {
            flippedHorizontal = !flippedHorizontal;
            targetScaleX = -targetScaleX;
            animate().scaleX(targetScaleX).setDuration(200).setListener(flipAnimationListener).start();
        }
    }

    public void flipVertical() {
        if (animating) return;

        if (Math.abs((viewRotation % 360) / 90) == 1 || Math.abs((viewRotation % 360) / 90) == 3) {
            flippedHorizontal = !flippedHorizontal;
            targetScaleX = -targetScaleX;
            animate().scaleX(targetScaleX).setDuration(200).setListener(flipAnimationListener).start();
        } else {
            flippedVertical = !flippedVertical;
            targetScaleY = -targetScaleY;
            animate().scaleY(targetScaleY).setDuration(200).setListener(flipAnimationListener).start();
        }
    }

    /**
     * Refits on a size change or after resetState.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsLayoutFit) {
            needsLayoutFit = false;
            fitImageToView();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeps the enlarged, rotated image inside the fitted rectangle.
        if (imageRect != null) {
            canvas.clipRect(imageRect);
        }
        super.onDraw(canvas);
        if (imageRect != null) {
            // Lines at 0.33 and 0.66 of the width and height; bottom equals top plus height, so
            // all four lines span the full image.
            gridPath.reset();
            gridPath.moveTo(imageRect.left, imageRect.top + imageRect.height() * 0.33f);
            gridPath.lineTo(imageRect.left + imageRect.width(), imageRect.top + imageRect.height() * 0.33f);
            gridPath.moveTo(imageRect.left, imageRect.top + imageRect.height() * 0.66f);
            gridPath.lineTo(imageRect.left + imageRect.width(), imageRect.top + imageRect.height() * 0.66f);
            gridPath.moveTo(imageRect.left + imageRect.width() * 0.33f, imageRect.top);
            gridPath.lineTo(imageRect.left + imageRect.width() * 0.33f, imageRect.top + imageRect.height());
            gridPath.moveTo(imageRect.left + imageRect.width() * 0.66f, imageRect.top);
            gridPath.lineTo(imageRect.left + imageRect.width() * 0.66f, imageRect.bottom);
            canvas.drawPath(gridPath, gridPaint);
        }
    }

    /**
     * Only BitmapDrawable is handled. CENTER keeps the aspect ratio: a 2000x1000 bitmap in a
     * 1000x1000 view gives scale 0.5 and imageRect (0, 250, 1000, 750).
     */
    private void fitImageToView() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return;

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) return;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Only the width and height of this window rectangle are used.
        Rect viewBound = getViewRect();
        if (viewBound.width() == 0 || viewBound.height() == 0) {
            return;
        }

        int viewWidth = viewBound.width();
        int viewHeight = viewBound.height();

        baseMatrix = new Matrix();
        baseMatrix.setRectToRect(
                new RectF(0, 0, bitmapWidth, bitmapHeight), new RectF(0, 0, viewWidth, viewHeight),
                Matrix.ScaleToFit.CENTER);

        imageRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        baseMatrix.mapRect(imageRect);
        setImageMatrix(baseMatrix);
    }

    public Rect getViewRect() {
        int[] locations = new int[2];
        getLocationInWindow(locations);
        int x = locations[0];
        int y = locations[1];
        return new Rect(x, y, getWidth() + x, getHeight() + y);
    }

    /**
     * Order of steps: free rotation, enlarge, mirror, then the quarter turn. The result keeps the
     * source size unless the quarter turn is odd, which swaps width and height. Returns null
     * without a bitmap drawable.
     */
    public Bitmap getRotateBitmap() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return null;

        Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
        if (oldBitmap == null) return null;

        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();

        Matrix transformMatrix = new Matrix();
        transformMatrix.postRotate(rotateDegrees, oldWidth / 2, oldHeight / 2);
        float fiScale = computeFitScale(rotateDegrees, oldWidth, oldHeight);
        transformMatrix.postScale(fiScale, fiScale, oldWidth / 2, oldHeight / 2);
        transformMatrix.postScale(flippedHorizontal ? -1 : 1, flippedVertical ? -1 : 1, oldWidth / 2, oldHeight / 2);

        // 先处理90度倍数问题
        boolean rotate90Multiple;
        // Turns of 0 or 180 fit the same canvas and are applied in this pass; odd quarters need a
        // swapped canvas and wait for the second pass.
        if (viewRotation % 360 == 0 || !(Math.abs((viewRotation % 360) / 90) == 1 || Math.abs((viewRotation % 360) / 90) == 3)) {
            transformMatrix.postRotate(viewRotation, oldWidth / 2, oldHeight / 2);
            rotate90Multiple = true;
        } else {
            rotate90Multiple = false;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        Bitmap tempBitmap = Bitmap.createBitmap(oldWidth, oldHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        canvas.drawBitmap(oldBitmap, transformMatrix, paint);

        if (rotate90Multiple) return tempBitmap;

        // Rotating about the old centre then shifting by half the size difference moves the
        // content into the swapped bitmap. Example: 400x300 turned 90 spans x 50..350, y -50..350;
        // offset -50 shifts it by (-50, 50) to 0..300, 0..400.
        Matrix swapRatioMatrix = new Matrix();
        swapRatioMatrix.setRotate(viewRotation, oldWidth / 2, oldHeight / 2);
        float offsetBitmap = (oldHeight - oldWidth) / 2f;
        swapRatioMatrix.postTranslate(offsetBitmap, -offsetBitmap);

        Bitmap newBitmap = Bitmap.createBitmap(oldHeight, oldWidth, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);
        newCanvas.drawBitmap(tempBitmap, swapRatioMatrix, paint);

        return newBitmap;
    }

    public float getViewRotate() {
        return viewRotation;
    }

    /**
     * Only the size of the angle matters. The diagonal times cos(atan(h/w)) is w, so at 0 degrees
     * the factor is 1; for a square at 45 degrees it is the diagonal over the side, about 1.414.
     */
    public float computeFitScale(float rotateDegrees, float oldWidth, float oldHeight) {
        if (oldWidth <= oldHeight) {
            return (float) (Math.sqrt(Math.pow(oldWidth, 2) + Math.pow(oldHeight, 2)) * Math
                    .cos(Math.atan(oldHeight / oldWidth) - Math.toRadians(Math.abs(rotateDegrees)))) / oldWidth;
        } else {
            return (float) (Math.sqrt(Math.pow(oldWidth, 2) + Math.pow(oldHeight, 2)) * Math
                    .cos(Math.toRadians(90) - Math.atan(oldHeight / oldWidth) - Math.toRadians(Math.abs(rotateDegrees)))) / oldHeight;
        }
    }

    /**
     * True for a free angle, a view turn that is not a whole multiple of 360, or any mirror.
     */
    public boolean isTransformed() {
        return rotateDegrees % 360 != 0 || viewRotation % 360 != 0 || flippedHorizontal || flippedVertical;
    }

    public float getRotate() {
        return rotateDegrees;
    }

    public boolean isFlippedHorizontal() {
        return flippedHorizontal;
    }

    public boolean isFlippedVertical() {
        return flippedVertical;
    }
}
