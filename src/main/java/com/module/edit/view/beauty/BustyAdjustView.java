/*
 * Lets the user place two circles over a picture and swell the picture inside them with a slider.
 * Each slider drag is recorded as a step: the selected circles mapped into picture pixels, plus
 * the strength. While a drag goes on, the step is applied to a copy of the picture taken at the
 * start and drawn into the editable picture. Undo, redo and the hold-to-compare switch rebuild
 * that picture from the untouched original by replaying the applied steps in order.
 * setSourceBitmap has to come first, since it sets up the picture and canvas that every later step
 * draws into.
 */
package com.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.library.utils.DimenUtils;
import com.module.additive.view.AdditiveView;

import java.util.ArrayList;
import java.util.List;

import unnamed.StickerEditor;

/**
 * Breast tool: two movable circles (one can be removed and added back) over the picture; the
 * slider swells the picture inside each circle. Each slider drag is one step of undo and redo.
 */
public class BustyAdjustView extends AdditiveView implements BeautyAdjustable {
    private final BitmapItem leftCircle;
    private final BitmapItem rightCircle;
    /**
     * The picture as given. This class never draws on it; every redraw starts from a copy of it.
     */
    private Bitmap originBitmap;
    /**
     * A mutable copy that canvas draws into and the view shows; it is also what getResultBitmap
     * returns.
     */
    private Bitmap baseBitmap;
    /** The picture before the step being dragged. */
    private Bitmap stepSource;
    private Canvas canvas;
    private final List<Step> history = new ArrayList<>();
    /**
     * The last applied step, -1 when none is. Steps after it have been undone; they stay available
     * for redo until the next drag starts.
     */
    private int historyIndex = -1;
    /**
     * Non-null only during a drag; while it is null, onProgressChanged ignores slider moves.
     */
    private Step currentStep;
    private boolean showOrigin;
    /**
     * SRC mode copies pixels as they are, alpha included, instead of blending the new picture over
     * the old one.
     */
    private final Paint copyPaint = new Paint();

    /** One slider drag: the circles in picture pixels and the strength. */
    private static class Step {
        final List<RectF> circles = new ArrayList<>();
        /**
         * Slider value; swell divides it by 100 to get the strength.
         */
        int progress;
    }

    public BustyAdjustView(Context context) {
        this(context, null);
    }

    public BustyAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BustyAdjustView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        leftCircle = new BitmapItem(circleBitmap(0xFFFF6671));
        rightCircle = new BitmapItem(circleBitmap(0xFF4FA3FF));
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    private Bitmap circleBitmap(int color) {
        // Both circles are 96 dp bitmaps, so their on-screen size depends on display density, not
        // on the picture.
        int size = DimenUtils.dp2px(getContext(), 96);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Keeps the RGB and sets alpha to 0x4D (77 of 255, about 30%); for example, 0xFFFF6671
        // becomes 0x4DFF6671, so the fill is see-through.
        paint.setColor(color & 0x4DFFFFFF);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DimenUtils.dp2px(getContext(), 2));
        // The stroke is centred on the path, so pulling the radius in by the stroke width keeps
        // the white ring inside the bitmap instead of clipped at its edge.
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f - paint.getStrokeWidth(), paint);
        return bitmap;
    }

    @Override
    protected StickerEditor createController(Rect viewRect) {
        // The two circles are handed to CornerHandleSelector as its items.
        return new CornerHandleSelector(viewRect, leftCircle, rightCircle);
    }

    @Override
    public void setSourceBitmap(Bitmap bitmap) {
        originBitmap = bitmap;
        // A separate, mutable copy (true), so that drawing steps never changes originBitmap and a
        // Canvas can draw into it.
        baseBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(baseBitmap);
        setImageBitmap(baseBitmap);
    }

    @Override
    public Bitmap getResultBitmap() {
        return baseBitmap;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // With no picture or no laid-out bounds, the drag records nothing, and currentStep stays
        // null so the slider moves are ignored.
        if (baseBitmap == null || originBounds == null) {
            return;
        }
        // A new step drops the undone ones.
        while (history.size() > historyIndex + 1) {
            // For example, with 5 steps and historyIndex 2 after two undos, steps 4 and 3 are
            // removed and 3 steps remain.
            history.remove(history.size() - 1);
        }
        Matrix toBitmap = new Matrix();
        // Maps view coordinates of the shown picture to picture pixels, fitting originBounds
        // centred into the picture's rect. For example, bounds 500 wide for a picture 1000 wide
        // give a scale of 2, so a circle 100 view pixels wide covers 200 picture pixels.
        toBitmap.setRectToRect(originBounds, new RectF(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()), Matrix.ScaleToFit.CENTER);
        currentStep = new Step();
        for (BitmapItem circle : new BitmapItem[]{leftCircle, rightCircle}) {
            // A circle that is not selected is left out, so a step can hold two circles, one or
            // none.
            if (circle.isSelected()) {
                RectF rect = new RectF(circle.getBounds());
                toBitmap.mapRect(rect);
                currentStep.circles.add(rect);
            }
        }
        // The pre-drag picture. Each slider move swells this copy again rather than the already
        // swollen picture, so dragging back reduces the effect instead of compounding it.
        stepSource = baseBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The step is recorded as the drag starts; a drag that never changes the value keeps
        // progress 0, which swells nothing.
        history.add(currentStep);
        historyIndex = history.size() - 1;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values set from code (fromUser false) and changes outside a drag do nothing.
        if (!fromUser || currentStep == null || stepSource == null) {
            return;
        }
        currentStep.progress = progress;
        // The swollen result replaces the whole of baseBitmap, so the shown picture is always one
        // swell of the pre-drag picture at the current strength.
        canvas.drawBitmap(swell(stepSource, currentStep), 0, 0, copyPaint);
        invalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ends the step. It stays in history with its last progress, and further slider moves do
        // nothing until a new drag starts.
        currentStep = null;
        stepSource = null;
    }

    /**
     * The picture with each circle of the step swollen: a pixel at distance d from the centre shows
     * the one at d * (1 - s (1 - (d/r)^2) / 2), so the middle grows up to twice (s = 1) and the rim
     * stays.
     */
    private static Bitmap swell(Bitmap source, Step step) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] src = new int[w * h];
        source.getPixels(src, 0, w, 0, 0, w, h);
        // Reads always come from src and writes go to dst, so a pixel already moved never feeds
        // another. Overlapping circles each read the unswollen src, and the later circle's writes
        // win.
        int[] dst = src.clone();
        float strength = step.progress / 100f;
        for (RectF circle : step.circles) {
            // A non-square rect uses its smaller side, so the swollen area is always a circle.
            float r = Math.min(circle.width(), circle.height()) / 2;
            float cx = circle.centerX();
            float cy = circle.centerY();
            // The loop covers the circle's bounding square clipped to the picture, so a circle
            // partly outside it only touches pixels inside.
            int left = Math.max(0, (int) (cx - r));
            int right = Math.min(w - 1, (int) (cx + r));
            int top = Math.max(0, (int) (cy - r));
            int bottom = Math.min(h - 1, (int) (cy + r));
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    float dx = x - cx;
                    float dy = y - cy;
                    // t is (d/r)^2: 0 at the centre and 1 on the rim; pixels with t of 1 or more
                    // are outside the circle and keep their value.
                    float t = (dx * dx + dy * dy) / (r * r);
                    if (t >= 1) {
                        continue;
                    }
                    // With strength 1: at the centre t = 0 gives scale 0.5, so the middle shows
                    // content from half as far out (twice the size). At d = r/2, t = 0.25 gives
                    // scale 0.625. On the rim the scale reaches 1, so the picture joins up with no
                    // seam.
                    float scale = 1 - strength * (1 - t) / 2;
                    // Rounded to the nearest pixel and clamped to the picture, since the centre
                    // can lie outside it; a sample near the edge then repeats the border pixel.
                    int sx = Math.min(w - 1, Math.max(0, Math.round(cx + dx * scale)));
                    int sy = Math.min(h - 1, Math.max(0, Math.round(cy + dy * scale)));
                    dst[y * w + x] = src[sy * w + sx];
                }
            }
        }
        // A new bitmap is returned and source is left as it was.
        return Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Rebuilds the picture from the original and the applied steps. */
    private void redraw() {
        // Starting from a copy of the original means undone steps leave no trace.
        Bitmap picture = originBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // While comparing, the original is drawn and the steps are skipped; historyIndex is kept,
        // so releasing brings the same result back.
        if (!showOrigin) {
            // Steps are applied in order up to historyIndex; at -1 none apply and the original is
            // shown. Each pass swells the whole picture once, so a redraw costs one pass per
            // applied step.
            for (int i = 0; i <= historyIndex; i++) {
                picture = swell(picture, history.get(i));
            }
        }
        canvas.drawBitmap(picture, 0, 0, copyPaint);
        invalidate();
    }

    @Override
    public void undo() {
        // Stops at -1, the state with no step applied.
        if (historyIndex >= 0) {
            historyIndex--;
            redraw();
        }
    }

    @Override
    public void redo() {
        // Possible only while undone steps remain; the next drag removes them.
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            redraw();
        }
    }

    @Override
    public int getShowingHistoryIndex() {
        return historyIndex;
    }

    @Override
    public int getHistoryCount() {
        return history.size();
    }

    @Override
    public void setAdjustEnabled(boolean showOriginal) {
        showOrigin = showOriginal;
        // The flag also goes to the base view; redraw then repaints either the original or the
        // picture with all applied steps.
        setShowOriginOnly(showOriginal);
        redraw();
    }
}
