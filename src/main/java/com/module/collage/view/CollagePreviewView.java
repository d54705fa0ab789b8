/*
 * Draws the outline of a collage template scaled into a frame of the current crop ratio and paints
 * a colored mask over the rest of that frame. Layout captures the view's rectangle in window
 * coordinates; computeBounds fits the largest centered box of the ratio inside it and rebuildPath
 * scales every polygon to that box. onDraw strokes the outlines, then in an offscreen layer paints
 * the mask only where no polygon lies, which leaves the cells transparent. Nothing is drawn until
 * the first layout sets hasBounds, and setType, setTemplate and setColor only recompute once that
 * has happened.
 */
package com.module.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.library.utils.DimenUtils;
import com.module.collage.bean.CropRatio;
import com.module.collage.bean.PolygonList;

import unnamed.PolygonPathUtils;

public class CollagePreviewView extends View {
    /**
     * SRC_OUT keeps the drawn source only where the layer is still empty, so the mask rectangle is
     * cut out wherever the polygons were filled.
     */
    private static final Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    private RectF contentRect;
    private RectF innerRect;
    private CropRatio type = CropRatio.CropRatioPresets.square;
    private PolygonList template;
    /**
     * Stays false until the first changed layout; until then anchorRect is unset, and onDraw and
     * the setters do nothing.
     */
    private boolean hasBounds = false;
    private final int strokeWidth = DimenUtils.dp2px(getContext(), 2);
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint maskPaint;
    private RectF anchorRect;
    private Path clipPath;

    public CollagePreviewView(Context context) {
        this(context, null);
    }

    public CollagePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollagePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        setWillNotDraw(false);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(clearXfermode);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setStyle(Paint.Style.FILL);

        clipPath = new Path();
        contentRect = new RectF();
        innerRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without bounds contentRect and clipPath are still empty, so there is nothing to draw.
        if (!hasBounds) {
            return;
        }

        // 1. 先画边框
        canvas.save();
        canvas.translate(contentRect.left, contentRect.top);
        canvas.drawPath(clipPath, strokePaint);
        canvas.restore();

        // 2. 通过 maskPaint 擦除背景
        int saveLayerCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        int saveTranslateCount = canvas.save();
        canvas.translate(contentRect.left, contentRect.top);

        // Fill and stroke together mark every polygon pixel as destination, so the mask leaves the
        // cells and their outlines uncovered.
        canvas.drawPath(clipPath, fillPaint);
        canvas.drawPath(clipPath, strokePaint);

        // The translation is dropped before the mask because innerRect is already in view
        // coordinates, not relative to contentRect.
        canvas.restoreToCount(saveTranslateCount);
        canvas.drawRect(innerRect, maskPaint);
        canvas.restoreToCount(saveLayerCount);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout passes with unchanged bounds are skipped here, and updateLayout skips an
        // unchanged rectangle as well.
        if (changed) {
            updateLayout(getWindowRect(this));
        }
    }

    /**
     * The view's window position plus its size; only width and height are used later, since the
     * offsets in computeBounds are relative to this rectangle.
     */
    public static RectF getWindowRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        final int x = location[0];
        final int y = location[1];
        return new RectF(x, y, x + view.getWidth(), y + view.getHeight());
    }

    private void updateLayout(RectF outRect) {
        if (hasBounds && anchorRect.equals(outRect)) {
            return; // 如果从来未设置过 hasBounds == false， 表达从未显示到当前框内过；如果设置过 同时此view的位置不变，则不需任何变换
        }
        hasBounds = true;
        // anchorRect is stored before computeBounds because that method compares against its width
        // and height.
        anchorRect = outRect;
        computeBounds(outRect);
        rebuildPath();
    }

    public void setType(CropRatio radio) {
        type = radio;
        if (hasBounds) {
            computeBounds(anchorRect);
            rebuildPath();
        }
    }

    public void setTemplate(PolygonList template) {
        this.template = template;
        if (hasBounds) {
            rebuildPath();
        }
    }

    public void setColor(int color) {
        // Only outline and mask take the color; the fill stays white since it only marks the cells
        // for the mask.
        strokePaint.setColor(color);
        maskPaint.setColor(color);

        if (hasBounds) {
            requestLayout(); // 如果非第一次更新颜色，则主动触发requestLayout刷新
            invalidate();
        }
    }

    /**
     * Fits the ratio inside the rectangle and centers it; e.g. 1080x720 with ratio 1 is wider than
     * 1, so the box is 720x720 with offsetX 180 and offsetY 0, giving innerRect (180,0,900,720).
     */
    private void computeBounds(RectF outRect) {
        float rectWidth = outRect.width();
        float rectHeight = outRect.height();
        float r = type.ratio;
        float contentWidth, contentHeight;
        // try to fill  横向填充或纵向填充
        if (rectWidth / rectHeight >= r) {
            contentHeight = rectHeight;
            contentWidth = contentHeight * r;
        } else {
            contentWidth = rectWidth;
            contentHeight = contentWidth / r;
        }
        // 居中放置
        float offsetX = (rectWidth - contentWidth) / 2.0f;
        float offsetY = (rectHeight - contentHeight) / 2.0f;
        float endX = offsetX + contentWidth;
        float endY = offsetY + contentHeight;
        innerRect.set(offsetX, offsetY, endX, endY);

        // Edges that touch the view's border move inward by half the stroke width (integer
        // division), so the outline is not clipped; in the example top and bottom move inward,
        // left and right stay.
        final float finalFrameLeft = (offsetX == 0) ? offsetX + strokeWidth / 2 : offsetX;
        final float finalFrameTop = (offsetY == 0) ? offsetY + strokeWidth / 2 : offsetY;
        final float finalFrameRight = (endX == anchorRect.width()) ? endX - strokeWidth / 2 : endX;
        final float finalFrameBottom = (endY == anchorRect.height()) ? endY - strokeWidth / 2 : endY;
        contentRect.set(finalFrameLeft, finalFrameTop, finalFrameRight, finalFrameBottom);
    }

    private void rebuildPath() {
        clipPath.reset();
        if (template != null) {
            int polygonCount = template.getPolygonCount();
            for (int i = 0; i < polygonCount; i++) {
                // Each polygon is scaled to the content size at origin 0,0; onDraw adds the
                // content offset with a translate.
                Path path = PolygonPathUtils.createPath(template.getPolygon(i), contentRect.width(), contentRect.height(), 0, 0);
                clipPath.addPath(path);
            }
        }
        // The path changed, so a fresh layout and redraw are requested to show it.
        requestLayout();
        invalidate();
    }
}
