/*
 * Shows one collage cell: a bitmap is drawn through a stack of matrices and masked to the cell's
 * path, and gestures pan, pinch and rotate it. fitBitmap puts the default fill into baseMatrix.
 * rotate, flip and the stored cell state go into transformMatrix, gestures go into touchMatrix,
 * and offsetMatrix shifts from the default rect to the current one. getCombinedMatrix multiplies
 * them in that order, and the result is copied into drawMatrix, which onDraw and renderWithAlpha
 * use. Nothing is drawn until a usable bitmap is set, because onDraw returns early until
 * initialized is true.
 */
package com.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.library.utils.GestureRouter;
import com.library.utils.MatrixAnimation;
import com.module.edit.bean.MediaBean;

import com.library.utils.DimenUtils;
import unnamed.RotateGestureDetector;
import unnamed.ScaleGestureDetector2;

/**
 * Gestures arrive through GestureRouter.GestureListener. Every callback except onSingleTap,
 * onLongPress and onRotate returns early or returns false until a bitmap has been set.
 */
public class CollageView extends View implements GestureRouter.GestureListener {

    /**
     * DST_IN keeps the pixels already drawn only where the source is drawn, which turns the path
     * into a mask for the bitmap.
     */
    private static final Xfermode dstInXfermode =
            new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * Border width in pixels. It is an int, so strokeWidth / 2 below is integer division.
     */
    private static final int strokeWidth = DimenUtils.dp2px(4F);

    private MediaBean mediaBean;
    private Bitmap sourceBitmap;
    private Paint maskPaint;
    private Paint bitmapPaint;
    private Paint borderPaint;
    /**
     * Owned and changed in place by setPath. pathBounds and pathRegion are rebuilt from it each
     * time it changes.
     */
    private Path path;
    private RectF pathBounds;
    private Region pathRegion;
    /**
     * The cell rect the bitmap is fitted to. Its width and height give the pivot for rotations and
     * flips, and its origin feeds offsetMatrix.
     */
    private RectF defaultRect;
    private RectF tempRect;
    private RectF currentRect;
    private RectF bitmapRect;
    /**
     * Combined by getCombinedMatrix as base, then transform, then touch, then offset. drawMatrix
     * holds the copy actually used for drawing.
     */
    private Matrix baseMatrix;
    private Matrix transformMatrix;
    private Matrix combinedMatrix;
    private Matrix touchMatrix;
    private Matrix offsetMatrix;
    private Matrix drawMatrix;
    private boolean animating = false;
    private MatrixAnimation animation = null;
    private Transformation transformation = null;
    /**
     * translateX and translateY shift the mask path in onDraw from currentRect's origin to rect's
     * origin.
     */
    private float translateX = 0, translateY = 0, scaleX = 1, scaleY = 1, centerX = 0, centerY = 0;
    private boolean flippedHorizontal;
    private boolean flippedVertical;
    private boolean initialized = false;
    private boolean touching = false;
    private boolean changing = false;
    /**
     * Saved per-cell state that applyConfig replays.
     */
    private com.module.collage.bean.CollageCell collageState;
    private com.module.collage.bean.PointPolygon collage;
    /**
     * True between onScaleBegin and onScaleEnd. onScroll ignores pans while it is set.
     */
    private boolean moving = false;
    private boolean zooming = false;
    private int rotationDegree;

    /**
     * init must run first, because setRects writes into currentRect and offsetMatrix, which init
     * creates. No bitmap is set here, so the view stays uninitialized until setSourceBitmap.
     */
    public CollageView(Context context, RectF defaultRect, Path path, RectF currentRect, RectF rect, com.module.collage.bean.PointPolygon collage, com.module.collage.bean.CollageCell collageState) {
        super(context);
        init();
        this.defaultRect = defaultRect;
        pathBounds = new RectF();
        pathRegion = new Region();
        this.path = path;
        this.path.computeBounds(pathBounds, false);
        // The region covers the path's area, clipped to its bounds with edges cast to int, so a
        // bound of 10.7 becomes 10.
        pathRegion.setPath(this.path, new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        this.collage = collage;
        this.collageState = collageState;
        setRects(currentRect, rect);
    }

    public void init() {
        if (isHardwareAccelerated()) setLayerType(LAYER_TYPE_HARDWARE, null);

        baseMatrix = new Matrix();
        transformMatrix = new Matrix();
        touchMatrix = new Matrix();
        offsetMatrix = new Matrix();
        combinedMatrix = new Matrix();
        drawMatrix = new Matrix();
        tempRect = new RectF();
        currentRect = new RectF();
        bitmapRect = new RectF();

        // 蒙版（要绘制的路径）
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(dstInXfermode);

        // 画一个Bitmap
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setColor(Color.WHITE);

        // 画边框的
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFF6671);
        borderPaint.setStrokeWidth(strokeWidth);

        invalidate();
    }

    // 资源对象
    public void setSourceBitmap(Bitmap sourceBitmap) {
        // This is a full reset: every matrix, including the user's pan, zoom, rotation and flips,
        // is rebuilt from the default fit plus the stored cell state. A null or recycled bitmap
        // leaves the view uninitialized, so onDraw draws nothing.
        this.sourceBitmap = sourceBitmap;

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            setIsInit(true);
            resetAllMatrices();
            // Must come after resetAllMatrices, which cleared the offset that setRects had set.
            offsetMatrix.postTranslate(defaultRect.left - currentRect.left, defaultRect.top - currentRect.top);
            fitBitmap();
            applyConfig();
            setDrawMatrix(getCombinedMatrix());
        } else {
            setIsInit(false);
            resetAllMatrices();
        }

        invalidate();
    }

    public void setMediaBean(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }

    /**
     * Swaps in a new bitmap but keeps every matrix, so earlier edits and gestures carry over. The
     * base fit is not recomputed for the new bitmap's size.
     */
    public void setFilterBitmap(Bitmap sourceBitmap) {
        // 拿到滤镜Bitmap
        this.sourceBitmap = sourceBitmap;

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            setIsInit(true);
            setDrawMatrix(getCombinedMatrix());
        } else {
            setIsInit(false);
            resetAllMatrices();
        }
    }

    // 让图片适应默认区域并居中
    private void fitBitmap() {
        // Center-crop fit: the bitmap is scaled to cover defaultRect, and its overflow is split
        // evenly on both sides. Example: a 200x100 bitmap in a 100x100 rect has aspect 2 ≥ 1, so
        // scale = 100/100 = 1 and dx = (100 − 200)/2 = −50, which cuts 50 px from each side.
        // bitmapRect then holds the fitted bounds in cell coordinates.
        baseMatrix.reset();

        // 原始图片大小
        float bitmapWidth = sourceBitmap.getWidth();
        float bitmapHeight = sourceBitmap.getHeight();

        // 依照原始大小的还有边框大小进行适应
        float w = defaultRect.width();
        float h = defaultRect.height();

        // 默认图片缩放的大小
        float scale;

        // 默认图片缩放后要在Rect中间
        float dx;
        float dy;

        // The bitmap is at least as wide as the rect in aspect, so it fills the height. The scale
        // reduces to h / bitmapHeight, and dx is zero or negative to center the horizontal
        // overflow.
        if (bitmapWidth / bitmapHeight >= w / h) {
            scale = h * bitmapWidth / bitmapHeight / bitmapWidth;
            dx = (w - h * bitmapWidth / bitmapHeight) / 2;
            dy = 0;
        } else {
            // The bitmap is relatively taller, so it fills the width, and a zero or negative dy
            // centers the vertical overflow.
            scale = w / bitmapWidth;
            dx = 0;
            dy = (h - bitmapHeight * w / bitmapWidth) / 2;
        }

        baseMatrix.postScale(scale, scale, 0, 0);
        baseMatrix.postTranslate(dx, dy);
        bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
        baseMatrix.mapRect(bitmapRect);
    }

    /**
     * Replays the stored cell state into transformMatrix and touchMatrix in this order: rotation,
     * translation, horizontal flip, vertical flip. The index is used as degrees, and the enabled
     * and locked flags act as the two flips. The helpers change only the matrices, not
     * rotationDegree or the flip flags, and they do not redraw, so callers set drawMatrix
     * afterwards.
     */
    public void applyConfig() {
        if (collageState != null) {
            int rotate = collageState.getIndex();
            com.module.collage.bean.Vector2D point = collageState.getPoint();
            boolean flip = collageState.isEnabled();
            boolean flipVertical = collageState.isLocked();

            //旋转
            if (rotate != 0)
                rotateTransform(rotate);

            //位移
            if (point.posX != 0 || point.posY != 0)
                translate(point.posX, point.posY);

            //翻转
            if (flip)
                flipTransform(true);

            //垂直翻转
            if (flipVertical)
                flipTransform(false);
        }
    }

    public RectF getDefaultRect() {
        return defaultRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInitialized()) {
            return;
        }

        // An offscreen layer confines the DST_IN mask to this bitmap. Without it, the mask would
        // also clear anything drawn to the canvas earlier.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // While changing is set, only the empty layer is drawn, so the cell appears blank.
        if (!changing) {
            // Each frame samples the running animation. If the sample equals the current matrix,
            // invalidate just asks for the next frame; otherwise setDrawMatrix stores the sample
            // and invalidates. Once the animation ends, no more frames are requested.
            if (animation != null && !animation.hasEnded()) {
                animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
                if (transformation.getMatrix().equals(getDrawMatrix())) {
                    invalidate();
                } else {
                    setDrawMatrix(transformation.getMatrix());
                }
            } else {
                animating = false;
            }

            int sc2 = canvas.save();
            // 先画图片，再用路径做蒙版
            canvas.drawBitmap(sourceBitmap, getDrawMatrix(), bitmapPaint);
            // Only the mask is shifted by translateX and translateY; the bitmap was drawn before
            // the shift.
            canvas.translate(translateX, translateY);
            canvas.drawPath(path, maskPaint);
            canvas.restoreToCount(sc2);
        }
        canvas.restoreToCount(sc);
    }

    public void setIsTouch(boolean isTouch) {
        if (touching != isTouch) {
            this.touching = isTouch;
            invalidate();
        }
    }

    public boolean isTouching() {
        return touching;
    }

    public Path getPath() {
        return path;
    }

    public Region getRegion() {
        return pathRegion;
    }

    public void setPath(Path newPath) {
        // Copies into the existing Path object instead of replacing it, so anyone holding it from
        // getPath or the constructor sees the new shape.
        this.path.set(newPath);
        this.path.computeBounds(pathBounds, false);
        pathRegion.setPath(this.path, new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        invalidate();
    }

    public void setRects(RectF currentRect, RectF rect) {
        this.currentRect.set(currentRect);
        // Rect's origin relative to currentRect's: currentRect at (100, 50) and rect at (104, 54)
        // give 4 and 4.
        translateX = rect.left - this.currentRect.left;
        translateY = rect.top - this.currentRect.top;
        // The fraction left after removing one stroke width: a 200 px cell with an 8 px stroke
        // gives 0.96.
        scaleX = (currentRect.width() - strokeWidth) / currentRect.width();
        scaleY = (currentRect.height() - strokeWidth) / currentRect.height();
        centerX = translateX + strokeWidth / 2;
        centerY = translateY + strokeWidth / 2;

        offsetMatrix.reset();
        offsetMatrix.postTranslate(defaultRect.left - this.currentRect.left, defaultRect.top - this.currentRect.top);

        // Updates drawMatrix without a redraw, leaving invalidation to the caller.
        setDrawMatrixWithRedraw(getCombinedMatrix(), false);
    }

    public RectF getCurrentRect() {
        return currentRect;
    }

    public com.module.collage.bean.PointPolygon getCollage() {
        return collage;
    }

    public void replaceCollage(RectF defaultRect, Path path, RectF currentRect, RectF rect, com.module.collage.bean.PointPolygon collage, com.module.collage.bean.CollageCell collageState) {
        // Switches to a new cell layout and discards the user's pan, zoom, rotation and flips,
        // then rebuilds from the fit and the new stored state. defaultRect must be assigned before
        // fitBitmap, which reads it.
        resetAllMatrices();

        this.defaultRect = defaultRect;

        this.path = path;
        this.path.computeBounds(pathBounds, false);
        pathRegion.setPath(this.path, new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));

        this.collage = collage;
        this.collageState = collageState;

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            setIsInit(true);
            fitBitmap();
            setRects(currentRect, rect);
            applyConfig();
            setDrawMatrix(getCombinedMatrix());
        } else {
            setRects(currentRect, rect);
            setIsInit(false);
        }
    }

    public void updateCollage(RectF defaultRect, Path path, RectF currentRect, RectF rect, com.module.collage.bean.PointPolygon collage, com.module.collage.bean.CollageCell collageState) {
        // Like replaceCollage, but transformMatrix and touchMatrix are kept, so the user's
        // rotation, flips, pan and zoom survive the layout change. Only the base fit and the
        // offset are recomputed, and the stored cell state is not replayed.
        resetTransforms();

        this.defaultRect = defaultRect;

        this.path = path;
        this.path.computeBounds(pathBounds, false);
        pathRegion.setPath(this.path, new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));

        this.collage = collage;
        this.collageState = collageState;

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            setIsInit(true);
            fitBitmap();
            setRects(currentRect, rect);
            setDrawMatrix(getCombinedMatrix());
        } else {
            setRects(currentRect, rect);
            setIsInit(false);
        }
    }
    public void resetAllMatrices() {
        baseMatrix.reset();
        transformMatrix.reset();
        combinedMatrix.reset();
        touchMatrix.reset();
        drawMatrix.reset();
        offsetMatrix.reset();
    }

    private void resetTransforms() {
        // Clears only the derived matrices. transformMatrix, touchMatrix and offsetMatrix keep
        // their values.
        baseMatrix.reset();
        combinedMatrix.reset();
        drawMatrix.reset();
    }

    public void setAnimationImageMatrix(Matrix drawMatrix) {
        // While changing is set, onDraw does not step animations, so the target is applied at
        // once. Otherwise the single MatrixAnimation is reused and restarted from the current
        // drawMatrix, so a new request cuts off a running one.
        if (changing) {
            setDrawMatrix(drawMatrix);
        } else {
            animating = true;
            if (transformation == null)
                transformation = new Transformation();

            if (animation == null) {
                animation = new MatrixAnimation(getDrawMatrix(), drawMatrix);
                animation.setDuration(150);
            }

            animation.setStartMatrix(getDrawMatrix());
            animation.setEndMatrix(drawMatrix);

            animation.start();
            invalidate();
        }
    }

    public void setIsInit(boolean isInit) {
        this.initialized = isInit;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Matrix getCombinedMatrix() {
        // Matrices are post-concatenated, so a bitmap point goes through base, then transform,
        // then touch, then offset. The returned object is the shared combinedMatrix, which the
        // next call overwrites, so callers that keep or edit it must copy it.
        combinedMatrix.reset();
        combinedMatrix.set(baseMatrix);
        combinedMatrix.postConcat(transformMatrix);
        combinedMatrix.postConcat(touchMatrix);
        combinedMatrix.postConcat(offsetMatrix);
        return combinedMatrix;
    }

    //获取最终绘制矩阵
    public Matrix getDrawMatrix() {
        // Returns a copy, so callers cannot change drawMatrix without going through setDrawMatrix.
        return new Matrix(drawMatrix);
    }

    public void setDrawMatrix(Matrix matrix) {
        drawMatrix.set(matrix);
        invalidate();
    }

    public void setDrawMatrixWithRedraw(Matrix matrix, boolean redraw) {
        drawMatrix.set(matrix);
        if (redraw)
            invalidate();
    }

    public void rotate(int degrees) {
        // The pivot is the center of defaultRect in cell coordinates, which is where fitBitmap
        // centered the bitmap. rotationDegree is a plain sum: 90 then 90 gives 180, and values
        // past 360 are not wrapped.
        transformMatrix.postRotate(degrees, defaultRect.width() / 2, defaultRect.height() / 2);
        setDrawMatrix(getCombinedMatrix());
        rotationDegree = rotationDegree + degrees;
    }

    public void flip(boolean horizontal) {
        // Each call toggles the flag and mirrors once more, so two horizontal flips cancel in both
        // the flag and the matrix.
        if (horizontal) {
            flippedHorizontal = !flippedHorizontal;
            transformMatrix.postScale(-1, 1, defaultRect.width() / 2, defaultRect.height() / 2);
        } else {
            flippedVertical = !flippedVertical;
            transformMatrix.postScale(1, -1, defaultRect.width() / 2, defaultRect.height() / 2);
        }
        setDrawMatrix(getCombinedMatrix());
    }

    public void setTransform(int rotation, boolean horizontalFlip, boolean verticalFlip) {
        // Only the degree counter restarts from zero. The rotation and flips are multiplied onto
        // whatever transformMatrix already holds, and the flip flags toggle from their current
        // values.
        rotationDegree = 0;
        rotate(rotation);
        if (horizontalFlip) {
            flip(true);
        }
        if (verticalFlip) {
            flip(false);
        }
    }

    public int getRotationDegree() {
        return rotationDegree;
    }

    public boolean isFlippedVertical() {
        return flippedVertical;
    }

    public boolean isFlippedHorizontal() {
        return flippedHorizontal;
    }

    // 获取BitmapRect
    public RectF getMappedRect(Matrix matrix) {
        // The result is the shared tempRect, which the next call overwrites. Without a bitmap it
        // is an empty rect at the origin.
        if (sourceBitmap != null) {
            tempRect.set(0f, 0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            matrix.mapRect(tempRect);
        } else {
            tempRect.set(0f, 0f, 0f, 0f);
        }
        return tempRect;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    // 拖动完之后
    public boolean clampOffset(float[] out) {
        // Works out how far the drawn bitmap must move. On an axis where it is larger than the
        // view, it closes a gap at either edge; on an axis where it fits, it centers. Example,
        // view height 300: a 500 px bitmap with top at 20 gives deltaY −20, and a 200 px one with
        // top at 30 gives 50 − 30 = 20.
        RectF bitmapRect = getMappedRect(getDrawMatrix());

        RectF rect = new RectF();

        float deltaX = 0, deltaY = 0;

        // 位移y
        if (bitmapRect.height() > getHeight()) {
            if (bitmapRect.top > 0)
                deltaY = -bitmapRect.top;
            else if (bitmapRect.bottom < getHeight())
                deltaY = getHeight() - bitmapRect.bottom;
        } else {
            rect.set(0, 0, getWidth(), getHeight());
            deltaY = rect.top + (rect.height() - bitmapRect.height()) / 2 - bitmapRect.top;
        }

        // 位移x
        if (bitmapRect.width() > getWidth()) {
            if (bitmapRect.left > 0)
                deltaX = -bitmapRect.left;
            else if (bitmapRect.right < getWidth())
                deltaX = getWidth() - bitmapRect.right;
        } else {
            rect.set(0, 0, getWidth(), getHeight());
            deltaX = rect.left + (rect.width() - bitmapRect.width()) / 2 - bitmapRect.left;
        }
        // out receives the negated corrections.
        out[0] = -deltaX;
        out[1] = -deltaY;

        // True when either correction exceeds a fifth of the view size. getWidth() / 5 is integer
        // division, so a 302 px width gives 60.
        return (Math.abs(deltaX) > getWidth() / 5 || Math.abs(deltaY) > getHeight() / 5);
    }

    @Override
    public void onDown(MotionEvent e) {
        if (!initialized)
            return;
        moving = false;
    }

    @Override
    public void onUp(MotionEvent e) {
        if (!initialized)
            return;
        moving = false;
    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!initialized)
            return false;

        // 位移的矩阵
        if (!moving) {
            // Pans are skipped while a pinch is in progress, because onScaleBegin sets moving.
            touchMatrix.postTranslate(-distanceX, -distanceY);
            setDrawMatrix(getCombinedMatrix());
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!initialized)
            return false;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector2 detector) {

        float pivotX = detector.getFocusX() - getCurrentRect().left; // 缩放的点x坐标
        float pivotY = detector.getFocusY() - getCurrentRect().top; // 缩放的点坐标Y坐标
        float factory = detector.getScaleFactor();

        if (!initialized)
            return false;

        // 缩放
        if (!(Float.isNaN(factory) || Float.isInfinite(factory))) {
            Matrix m = getCombinedMatrix();
            RectF rect = getMappedRect(m);
            // If the zoomed bitmap would be narrower or shorter than the view, it scales about the
            // view center; otherwise it scales about the gesture focus. Example: view width 300,
            // mapped width 280, factor 1.05 gives 294 < 300, so the center is used. NaN or
            // infinite factors leave the matrices unchanged.
            if ((rect.width() * factory < getWidth()) || (rect.height() * factory < getHeight())) {
                m.postScale(factory, factory, getWidth() / 2, getHeight() / 2);
                touchMatrix.postScale(factory, factory,
                        getWidth() / 2, getHeight() / 2);
            } else {
                m.postScale(factory, factory, pivotX, pivotY);
                touchMatrix.postScale(factory, factory, pivotX, pivotY);
            }
            setDrawMatrix(getCombinedMatrix());
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector2 detector) {
        if (!initialized)
            return false;

        // Blocks onScroll panning until onScaleEnd.
        moving = true;

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector2 detector) {
        if (!initialized)
            return;

        moving = false;
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        // The delta is negated and truncated to whole degrees, so 0.7 rotates by 0 and 2.6 by −2.
        rotate((int) -detector.getRotationDelta());
        return true;
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
        if (!initialized)
            return false;
        zooming = true;
        return true;
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
        if (!initialized)
            return;
        zooming = false;
    }

    /**
     * While set, onDraw skips the bitmap and the mask, and setAnimationImageMatrix jumps instead
     * of animating.
     */
    public void setIsInChange(boolean isChanging) {
        if (changing != isChanging) {
            this.changing = isChanging;
            invalidate();
        }
    }

    public boolean isChanging() {
        return changing;
    }

    /**
     * Renders the bitmap, without the path mask, into a new ARGB_8888 bitmap of at least 2x2 px,
     * over white, at the given layer alpha (0–255). It steps a running animation the same way
     * onDraw does, and returns a blank bitmap while uninitialized.
     */
    public Bitmap renderWithAlpha(int drawAlpha) {
        int width = Math.max(getWidth(), 2), height = Math.max(getHeight(), 2);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (!isInitialized()) {
            return bitmap;
        }

        int sc = canvas.saveLayerAlpha(0, 0, width, height, drawAlpha, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.WHITE);

        if (animation != null && !animation.hasEnded()) {
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
            if (transformation.getMatrix().equals(getDrawMatrix())) {
                invalidate();
            } else {
                setDrawMatrix(transformation.getMatrix());
            }
        } else {
            animating = false;
        }
        canvas.drawBitmap(getSourceBitmap(), getDrawMatrix(), bitmapPaint);
        canvas.restoreToCount(sc);

        return bitmap;
    }

    public void translate(float posX, float posY) {
        // Adds to touchMatrix as a drag would. Like rotateTransform and flipTransform, it neither
        // redraws nor updates drawMatrix.
        touchMatrix.postTranslate(posX, posY);
        getMappedRect(getCombinedMatrix());
    }

    public void rotateTransform(int degree) {
        transformMatrix.postRotate(degree, defaultRect.width() / 2, defaultRect.height() / 2);
        getMappedRect(getCombinedMatrix());
    }

    public void flipTransform(boolean enabled) {
        if (enabled) {
            transformMatrix.postScale(-1, 1, defaultRect.width() / 2, defaultRect.height() / 2);
        } else {
            transformMatrix.postScale(1, -1, defaultRect.width() / 2, defaultRect.height() / 2);
        }
        getMappedRect(getCombinedMatrix());
    }
}
