/*
 * Paints brush strokes onto an editable copy of a picture, where each stroke's paint is a bitmap
 * shader: a pixelated copy of the picture, a tiled pattern bitmap, or the unchanged source for
 * erasing. Strokes are stored as paths in bitmap pixels, so the result can be rebuilt from the
 * source at any time; undo and redo move historyIndex and replay the applied strokes. The view
 * shows the result, or the source while showOrigin is set, through a fit-and-centre matrix
 * followed by a pinch zoom. setSrcBitmap must come before touches do anything, since it creates
 * the pixelated copy and the result canvas.
 */
package com.module.edit.view.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.module.edit.view.HistoryView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints mosaic over a picture with the finger: a brush pixelates, paints a bitmap pattern, or
 * (eraser) brings the original back. Strokes are kept for undo and redo; holding shows the
 * original; two fingers zoom and pan while scalable.
 */
public class MosaicView extends View implements HistoryView.HistoryListener {

    public enum BrushType {ERASER, NORMAL_MOSAIC, BITMAP_MOSAIC}

    public static class MosaicBrush {
        private final BrushType type;
        private final Bitmap bitmap;

        public MosaicBrush(BrushType type) {
            this(type, null);
        }

        /**
         * The bitmap is only read by BITMAP_MOSAIC; with it null that type paints the pixelated
         * copy instead.
         */
        public MosaicBrush(BrushType type, Bitmap bitmap) {
            this.type = type;
            this.bitmap = bitmap;
        }
    }

    /** One finger stroke in bitmap coordinates. */
    private static class Stroke {
        final Paint paint;
        final Path path = new Path();
        /**
         * Fixed at stroke start from clipRect mapped into bitmap pixels; null lets the stroke
         * paint anywhere.
         */
        Path clip;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private Bitmap srcBitmap;
    private Bitmap mosaicBitmap;
    /**
     * Holds the painted pixels; each redraw first overwrites it with srcBitmap, so afterwards it
     * shows only the applied strokes.
     */
    private Bitmap resultBitmap;
    private Canvas resultCanvas;
    /**
     * Strokes in drawing order; together with historyIndex the code keeps 0 <= historyIndex <=
     * strokes.size().
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /** Strokes 0..historyIndex-1 are applied; the rest can be redone. */
    private int historyIndex;
    private MosaicBrush brush = new MosaicBrush(BrushType.NORMAL_MOSAIC);
    private float brushWidth = 30f;
    private boolean showOrigin;
    private boolean scalable = true;
    /**
     * A private copy in view coordinates, turned into bitmap coordinates only when a stroke
     * starts.
     */
    private RectF clipRect;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * fitMatrix followed by zoomMatrix; maps bitmap pixels to view pixels for drawing, and its
     * inverse maps touches back.
     */
    private final Matrix drawMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Stroke currentStroke;
    private boolean zooming;
    private float lastSpan, lastFocusX, lastFocusY;

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MosaicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSrcBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        // A pixelated copy: cells of 1/40 of the longer side, at least 8 pixels.
        int cell = Math.max(8, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 40);
        // For a 4000x3000 picture the cell is 100, so it shrinks to 40x30 and is stretched back
        // without filtering into 100-pixel blocks; a 200x100 picture uses the minimum 8 and
        // shrinks to 25x12.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / cell),
                Math.max(1, bitmap.getHeight() / cell), false);
        mosaicBitmap = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
        // A mutable ARGB copy so the canvas can draw on it; setting a new picture also drops all
        // strokes and history.
        resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(resultBitmap);
        strokes.clear();
        historyIndex = 0;
        updateMatrix();
        invalidate();
    }

    public void setHistoryView(HistoryView historyView) {
        historyView.setOnHistoryViewListener(this);
    }

    public void setBrush(MosaicBrush brush) {
        this.brush = brush;
    }

    /** The brush width in view pixels. */
    public void setBrushWidth(float width) {
        this.brushWidth = width;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
        if (!scalable) {
            zoomMatrix.reset();
            updateMatrix();
        }
    }

    /** Strokes only paint inside rect (view coordinates); null paints everywhere. */
    public void setClipRects(RectF rect) {
        clipRect = rect == null ? null : new RectF(rect);
    }

    public void setShowOrigin(boolean showOrigin) {
        this.showOrigin = showOrigin;
        invalidate();
    }

    public boolean hasChanges() {
        // Undoing every stroke counts as no change, even while strokes remain to redo.
        return historyIndex > 0;
    }

    /** The picture with the applied strokes. */
    public Bitmap getMosaicEffectBitmap() {
        return resultBitmap;
    }

    /** Drops every stroke and the history. */
    public void reset() {
        strokes.clear();
        historyIndex = 0;
        redraw();
    }

    @Override
    public void undo() {
        if (canUndo()) {
            historyIndex--;
            redraw();
        }
    }

    @Override
    public void redo() {
        if (canRedo()) {
            historyIndex++;
            redraw();
        }
    }

    @Override
    public boolean canUndo() {
        return historyIndex > 0;
    }

    @Override
    public boolean canRedo() {
        return historyIndex < strokes.size();
    }

    private void redraw() {
        if (resultCanvas == null) {
            return;
        }
        // Starts from the untouched source and replays applied strokes in order, so an undo
        // removes a stroke's pixels even where later strokes overlapped it.
        resultCanvas.drawBitmap(srcBitmap, 0, 0, null);
        for (int i = 0; i < historyIndex; i++) {
            drawStroke(strokes.get(i));
        }
        invalidate();
    }

    private Paint createPaint() {
        Bitmap shaderBitmap;
        Shader.TileMode mode = Shader.TileMode.CLAMP;
        // The eraser paints the source itself; since strokes are in bitmap pixels, the shader
        // lines up with the result pixel for pixel and puts the original back.
        if (brush.type == BrushType.ERASER) {
            shaderBitmap = srcBitmap;
        } else if (brush.type == BrushType.BITMAP_MOSAIC && brush.bitmap != null) {
            shaderBitmap = brush.bitmap;
            // A pattern bitmap repeats in tiles; the picture-sized shaders clamp, which only
            // matters past the bitmap's edge.
            mode = Shader.TileMode.REPEAT;
        } else {
            shaderBitmap = mosaicBitmap;
        }
        // Without anti-aliasing, drawing a stroke again gives the same pixels (redo equals the
        // first painting).
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setShader(new BitmapShader(shaderBitmap, mode, mode));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // View pixels to bitmap pixels.
        float[] values = new float[9];
        drawMatrix.getValues(values);
        // Width is fixed when the stroke starts: a 30-pixel brush on a picture shown at scale 0.25
        // paints 120 bitmap pixels, and later zooming leaves that stroke's width unchanged.
        paint.setStrokeWidth(brushWidth / (values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X]));
        return paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        if (srcBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fitMatrix.setRectToRect(new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Rebuilt from the fit each time, so repeated calls never compound it.
        drawMatrix.set(fitMatrix);
        drawMatrix.postConcat(zoomMatrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (srcBitmap == null) {
            return;
        }
        // One matrix for both bitmaps, so showing the original keeps the current zoom and pan.
        canvas.drawBitmap(showOrigin ? srcBitmap : resultBitmap, drawMatrix, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || srcBitmap == null) {
            // Returning false here on the down lets the gesture go to the parent, and no later
            // events of it arrive.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                zooming = false;
                startStroke(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger starts a pinch; when not scalable, extra fingers are
                // ignored and the first keeps painting.
                if (scalable && event.getPointerCount() == 2) {
                    // A second finger turns the gesture into zoom: its stroke is dropped.
                    if (currentStroke != null) {
                        strokes.remove(currentStroke);
                        // The dropped stroke was the last one, so history ends after what remains
                        // and redraw erases its pixels.
                        historyIndex = strokes.size();
                        currentStroke = null;
                        redraw();
                    }
                    zooming = true;
                    lastSpan = span(event);
                    lastFocusX = (event.getX(0) + event.getX(1)) / 2;
                    lastFocusY = (event.getY(0) + event.getY(1)) / 2;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() >= 2) {
                    float span = span(event);
                    float fx = (event.getX(0) + event.getX(1)) / 2;
                    float fy = (event.getY(0) + event.getY(1)) / 2;
                    if (lastSpan > 0) {
                        // Scale by the ratio of finger distances about their midpoint; a zero
                        // previous span is skipped.
                        zoomMatrix.postScale(span / lastSpan, span / lastSpan, fx, fy);
                    }
                    zoomMatrix.postTranslate(fx - lastFocusX, fy - lastFocusY);
                    lastSpan = span;
                    lastFocusX = fx;
                    lastFocusY = fy;
                    updateMatrix();
                } else if (currentStroke != null) {
                    moveStroke(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The finished stroke stays in the list; only the reference is cleared, so moves
                // can no longer extend it.
                currentStroke = null;
                return true;
            default:
                return true;
        }
    }

    private float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        drawMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    private void startStroke(float x, float y) {
        // A new stroke drops the strokes that were undone.
        while (strokes.size() > historyIndex) {
            strokes.remove(strokes.size() - 1);
        }
        // The paint is built now, so the brush, its width and the zoom at this moment decide how
        // the stroke looks on every replay.
        currentStroke = new Stroke(createPaint());
        if (clipRect != null) {
            RectF clip = new RectF(clipRect);
            Matrix inverse = new Matrix();
            drawMatrix.invert(inverse);
            // Mapped through the inverse view matrix once, so later zooming does not move a
            // stroke's clip.
            inverse.mapRect(clip);
            Path clipPath = new Path();
            clipPath.addRect(clip, Path.Direction.CW);
            currentStroke.clip = clipPath;
        }
        float[] p = toBitmap(x, y);
        currentStroke.path.moveTo(p[0], p[1]);
        // A 0.01-pixel segment with round caps lets a tap without movement still leave a round dot
        // of the brush width.
        currentStroke.path.lineTo(p[0] + 0.01f, p[1]);
        strokes.add(currentStroke);
        // The new stroke is applied at once, so it can be undone as soon as the finger lifts.
        historyIndex = strokes.size();
        drawStroke(currentStroke);
        invalidate();
    }

    private void moveStroke(float x, float y) {
        float[] p = toBitmap(x, y);
        currentStroke.path.lineTo(p[0], p[1]);
        // The whole path is drawn again on each move; with anti-aliasing off, the part already
        // painted gets the same pixels.
        drawStroke(currentStroke);
        invalidate();
    }

    private void drawStroke(Stroke stroke) {
        // Save and restore keep the clip to this stroke so it never limits the next one.
        int saved = resultCanvas.save();
        if (stroke.clip != null) {
            resultCanvas.clipPath(stroke.clip);
        }
        resultCanvas.drawPath(stroke.path, stroke.paint);
        resultCanvas.restoreToCount(saved);
    }
}
