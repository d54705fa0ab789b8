/*
 * Lays out, draws and routes touches for a photo collage whose template, padding, border width,
 * ratio, bitmaps and media lists live in the controller. updateLayout and placeCells turn each
 * template polygon into a cell path and rectangle, and onLayout then places every child from those
 * rectangles. A touch goes first to an edge handle of the selected cell; otherwise it goes through
 * the gesture router, whose callbacks pass pan, zoom, rotate and fling to the cell picked on
 * ACTION_DOWN. A long press starts a drag that dragTo ends by swapping two cells or by handing the
 * return to the listener.
 */
package com.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.library.utils.GestureRouter;
import com.module.collage.bean.CollageChangePoint;
import com.module.collage.bean.PointPolygon;
import com.module.collage.bean.PolygonList;
import com.module.collage.bean.Vector2D;
import com.module.edit.bean.MediaBean;

import java.util.Collections;
import java.util.List;

import unnamed.CollageController;
import unnamed.CollageSnapHelper;
import unnamed.RotateGestureDetector;
import unnamed.ScaleGestureDetector2;

/**
 * Shows the controller's layout: one CollageView per polygon (children 0..n-1, in polygon order,
 * followed by the edge handles of CollageChangePointView), inside a content box of the controller's
 * ratio, over the background and under the overlay picture. A tap selects a cell, one and two
 * fingers pan, zoom and rotate the photo inside the touched cell, a long press drags a cell onto
 * another to swap them, and in the free mode the selected cell's shared edges are dragged by their
 * handles.
 */
public class CollageLayout extends ViewGroup implements GestureRouter.GestureListener {

    private final CollageController controller;
    private final GestureRouter gestureRouter;
    private final CollageChangePointView pointView;
    private CollageViewListener listener;
    /** The content box in this layout's coordinates. */
    private final RectF contentRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float cornerRadius;

    /**
     * The cell that has the border and the edge handles; taps, swaps and replaceBitmap act on it.
     */
    private CollageView selected;
    /**
     * Picked on each ACTION_DOWN that is not on a handle, and null when the press is outside every
     * cell; all gesture callbacks go to it.
     */
    private CollageView touched;
    /**
     * Set by onLongPress and cleared by resumeCollage; while it is set, every touch event also
     * goes to dragTo.
     */
    private CollageView dragged;
    private boolean swapMode;
    /**
     * Non-null only while an edge handle is being dragged; onTouchEvent then skips the gesture
     * router.
     */
    private CollageChangePoint.Orientation edgeOrientation;
    /**
     * findNearestPoint fills this, and then it is overwritten with the offset from the finger to
     * the grabbed line, so the edge does not jump to the finger.
     */
    private final Vector2D edgeOffset = new Vector2D();

    public CollageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        controller = new CollageController(this);
        gestureRouter = new GestureRouter(context, this);
        pointView = new CollageChangePointView(context);
        // The handle view starts as the only child, so getCellCount is 0 until updateLayout(true,
        // ...) adds cells.
        addView(pointView);
    }

    public CollageController getCollageController() {
        return controller;
    }

    public void setCollage(CollageViewListener listener) {
        this.listener = listener;
    }

    /** Rounds the corners of every cell by this radius in px. */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateLayout(false, false);
    }

    /**
     * @param rebuild one new cell per polygon of the controller's layout (the old cells go)
     * @param reset   cells drop the user's pan, zoom and rotation; otherwise they keep them
     */
    public void updateLayout(boolean rebuild, boolean reset) {
        PolygonList template = controller.getTemplate();
        if (rebuild) {
            // This also removes the handle view; it is added back after the cells so that it stays
            // the last child and draws above them.
            removeAllViews();
            selected = null;
            touched = null;
            dragged = null;
            swapMode = false;
            if (template != null) {
                for (int i = 0; i < template.getPolygonCount(); i++) {
                    PointPolygon polygon = template.getPolygon(i);
                    // The cell starts with empty rectangles and path, and placeCells below gives
                    // it its geometry straight away.
                    addView(new CollageView(getContext(), new RectF(), new Path(), new RectF(), new RectF(),
                            polygon, polygon.getStyle()));
                }
            }
            addView(pointView);
        }
        // Before the first measure placeCells returns at once, and onSizeChanged lays the cells
        // out later with reset on.
        placeCells(reset);
        requestLayout();
        invalidate();
    }

    public void updateBorder() {
        updateLayout(false, false);
        showChangePoints();
    }

    public void updateBackground() {
        invalidate();
    }

    public void updateOverlay() {
        invalidate();
    }

    private int getCellCount() {
        // Every child except the last one, the handle view, is a cell.
        return getChildCount() - 1;
    }

    private CollageView getCell(int index) {
        return (CollageView) getChildAt(index);
    }

    /** Computes the content box and each cell's path and rectangles for the current size. */
    private void placeCells(boolean reset) {
        PolygonList template = controller.getTemplate();
        float availW = getWidth() - 2 * controller.getPadding();
        float availH = getHeight() - 2 * controller.getPadding();
        if (template == null || availW <= 0 || availH <= 0) {
            return;
        }
        float ratio = controller.getLayoutStyle().ratio;
        // Fits the ratio into the padded area. For example, a 1000x800 view with padding 20 gives
        // 960x760; ratio 1 gives h = 960, which is taller than 760, so h = 760 and w = 760, and
        // the box sits at left 120, top 20.
        float w = availW, h = availW / ratio;
        if (h > availH) {
            h = availH;
            w = availH * ratio;
        }
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        contentRect.set(left, top, left + w, top + h);
        // The minimum keeps the loop in range when the cell count and the polygon count differ.
        int count = Math.min(getCellCount(), template.getPolygonCount());
        for (int i = 0; i < count; i++) {
            PointPolygon polygon = template.getPolygon(i);
            Path path = new Path();
            for (int p = 0; p < polygon.getPointCount(); p++) {
                // Points come back in the content box's size (w by h), with the controller's
                // border width passed in.
                Vector2D point = polygon.computeOffsetPoint(p, w, h, controller.getBorderWidth());
                if (p == 0) {
                    path.moveTo(point.posX, point.posY);
                } else {
                    path.lineTo(point.posX, point.posY);
                }
            }
            path.close();
            if (cornerRadius > 0) {
                Paint corners = new Paint();
                corners.setPathEffect(new CornerPathEffect(cornerRadius));
                Path rounded = new Path();
                // A default Paint fills, so the fill path is the outline with each corner replaced
                // by an arc of this radius.
                corners.getFillPath(path, rounded);
                path = rounded;
            }
            RectF rect = new RectF();
            path.computeBounds(rect, true);
            // The path is moved so that its bounds start at 0,0, because a cell draws in its own
            // coordinates. The rectangle is moved by the box's corner into this layout's
            // coordinates.
            path.offset(-rect.left, -rect.top);
            rect.offset(left, top);
            // The same rectangle is passed for all three rectangle arguments.
            if (reset) {
                getCell(i).replaceCollage(rect, path, rect, rect, polygon, polygon.getStyle());
            } else {
                getCell(i).updateCollage(rect, path, rect, rect, polygon, polygon.getStyle());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers; the children are measured in onLayout instead, at
        // their cell sizes.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change resets the cells, so the user's pan, zoom and rotation are lost.
        placeCells(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getCellCount(); i++) {
            RectF rect = getCell(i).getCurrentRect();
            layoutChild(getCell(i), rect);
        }
        layoutChild(pointView, contentRect);
    }

    private static void layoutChild(View child, RectF rect) {
        int w = Math.round(rect.width()), h = Math.round(rect.height());
        child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // Right and bottom are the rounded left and top plus the rounded size, so a cell keeps its
        // pixel size whatever its fraction.
        child.layout(Math.round(rect.left), Math.round(rect.top), Math.round(rect.left) + w, Math.round(rect.top) + h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Order of drawing: background, then the cells and the handle view, then the selected
        // border over them, then the overlay on top of everything.
        drawBackground(canvas);
        super.dispatchDraw(canvas);
        if (selected != null) {
            canvas.save();
            // The border path is in the cell's own coordinates, so the canvas is moved to the cell
            // first.
            canvas.translate(selected.getLeft(), selected.getTop());
            canvas.drawPath(selected.getPath(), selected.getBorderPaint());
            canvas.restore();
        }
        drawOverlay(canvas);
    }

    private void drawBackground(Canvas canvas) {
        Bitmap background = controller.getBackgroundBitmap();
        // A background colour wins over the bitmap.
        if (controller.isBackgroundColor()) {
            paint.setColor(controller.getBackgroundColor());
            canvas.drawRect(contentRect, paint);
        } else if (background != null && !background.isRecycled()) {
            // centre crop into the content box
            float scale = Math.max(contentRect.width() / background.getWidth(), contentRect.height() / background.getHeight());
            float sw = contentRect.width() / scale, sh = contentRect.height() / scale;
            int sl = Math.round((background.getWidth() - sw) / 2), st = Math.round((background.getHeight() - sh) / 2);
            Rect src = new Rect(sl, st, sl + Math.round(sw), st + Math.round(sh));
            canvas.drawBitmap(background, src, contentRect, paint);
        }
    }

    private void drawOverlay(Canvas canvas) {
        Bitmap overlay = controller.getOverlayBitmap();
        if (overlay != null && !overlay.isRecycled()) {
            // A null source rectangle stretches the whole overlay over the box, with no crop.
            canvas.drawBitmap(overlay, null, contentRect, paint);
        }
    }

    /**
     * The collage at the controller's target size (or the content box's size when it has none):
     * background, cells and overlay, without the selection and the edge handles.
     */
    public Bitmap getCollageBitmap() {
        int width = controller.hasTargetSize() ? controller.getTargetWidth() : Math.round(contentRect.width());
        int height = controller.hasTargetSize() ? controller.getTargetHeight() : Math.round(contentRect.height());
        // Bitmap.createBitmap throws on a zero size, hence the minimum of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        // Before any layout the box is empty, and the result stays transparent.
        if (contentRect.isEmpty()) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        // Maps the box onto the bitmap. For example, a 750x750 box exported at 1500x1500 scales by
        // 2, and the translate moves the box's corner to the origin.
        canvas.scale(bitmap.getWidth() / contentRect.width(), bitmap.getHeight() / contentRect.height());
        canvas.translate(-contentRect.left, -contentRect.top);
        drawBackground(canvas);
        for (int i = 0; i < getCellCount(); i++) {
            CollageView cell = getCell(i);
            canvas.save();
            canvas.translate(cell.getLeft(), cell.getTop());
            // Cells are drawn one by one instead of through dispatchDraw, which leaves out the
            // handle view and the selection border.
            cell.draw(canvas);
            canvas.restore();
        }
        drawOverlay(canvas);
        return bitmap;
    }

    /** This layout's rectangle in window coordinates. */
    public RectF getViewRect() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
    }

    /** The box the collage fills (the exported picture), in this layout's coordinates. */
    public RectF getContentRect() {
        return new RectF(contentRect);
    }

    /** The union of the cells' rectangles, in this layout's coordinates. */
    public RectF getAllChildRect() {
        RectF union = new RectF();
        for (int i = 0; i < getCellCount(); i++) {
            union.union(getCell(i).getCurrentRect());
        }
        return union;
    }

    /**
     * Puts the photo into the selected cell; returns that cell's index, or -1 without a selection.
     */
    public int replaceBitmap(Bitmap bitmap, MediaBean mediaBean) {
        if (selected == null) {
            return -1;
        }
        // Child index equals polygon index and list index, because cells are children 0..n-1 in
        // polygon order. If a list is shorter, only the cell changes.
        int index = indexOfChild(selected);
        List<Bitmap> bitmaps = controller.getSourceBitmaps();
        List<MediaBean> beans = controller.getMediaBeans();
        if (index < bitmaps.size()) {
            bitmaps.set(index, bitmap);
        }
        if (index < beans.size()) {
            beans.set(index, mediaBean);
        }
        selected.setSourceBitmap(bitmap);
        selected.setMediaBean(mediaBean);
        return index;
    }

    public void deselect() {
        selected = null;
        swapMode = false;
        // A null list clears the handles.
        pointView.setCollageChangePointList(null);
        invalidate();
    }

    /** The next tap on another cell swaps it with the selected one. */
    public void enterSwapMode() {
        // Has no effect without a selection.
        swapMode = selected != null;
    }

    /** Shows every cell again after a drag (the dragged cell hides while the cover shows it). */
    public void resumeCollage() {
        for (int i = 0; i < getCellCount(); i++) {
            getCell(i).setIsInChange(false);
            getCell(i).setIsTouch(false);
        }
        dragged = null;
    }

    private void select(CollageView cell) {
        selected = cell;
        swapMode = false;
        showChangePoints();
        invalidate();
        if (listener != null) {
            listener.onAttached(cell);
        }
    }

    private void showChangePoints() {
        // Without a snap helper no handles show.
        CollageSnapHelper snapHelper = controller.getBorderDrawer();
        if (selected == null || snapHelper == null) {
            pointView.setCollageChangePointList(null);
            return;
        }
        // Handles are computed in the content box's coordinates, matching the handle view, which
        // is laid out on that box.
        pointView.setCollageChangePointList(snapHelper.computeChangePoints(selected.getCollage(),
                contentRect.width(), contentRect.height(), controller.getBorderWidth()));
    }

    private void swapCells(CollageView a, CollageView b) {
        // Only the contents move: photo and media bean swap between the two cells, and each cell
        // keeps its polygon and place. The list entries swap only when both indices are in range.
        int from = indexOfChild(a), to = indexOfChild(b);
        List<Bitmap> bitmaps = controller.getSourceBitmaps();
        List<MediaBean> beans = controller.getMediaBeans();
        if (from < bitmaps.size() && to < bitmaps.size()) {
            Collections.swap(bitmaps, from, to);
        }
        if (from < beans.size() && to < beans.size()) {
            Collections.swap(beans, from, to);
        }
        Bitmap bitmap = a.getSourceBitmap();
        MediaBean bean = a.getMediaBean();
        a.setSourceBitmap(b.getSourceBitmap());
        a.setMediaBean(b.getMediaBean());
        b.setSourceBitmap(bitmap);
        b.setMediaBean(bean);
        if (listener != null) {
            // The listener gets the two child indices.
            listener.onRotated(from, to);
        }
    }

    private CollageView cellAt(float x, float y) {
        // Searches from the last cell down, so where regions overlap, the later cell (drawn on
        // top) wins. The point is tested in the cell's own coordinates, truncated to int.
        for (int i = getCellCount() - 1; i >= 0; i--) {
            CollageView cell = getCell(i);
            RectF rect = cell.getCurrentRect();
            if (cell.getRegion().contains((int) (x - rect.left), (int) (y - rect.top))) {
                return cell;
            }
        }
        return null;
    }

    private Point contentPoint(MotionEvent event) {
        return new Point((int) (event.getX() - contentRect.left), (int) (event.getY() - contentRect.top));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        CollageSnapHelper snapHelper = controller.getBorderDrawer();
        if (action == MotionEvent.ACTION_DOWN) {
            edgeOrientation = null;
            int handle = pointView.findNearestPoint(contentPoint(event), edgeOffset);
            // A handle takes priority over the cell beneath it, but only when a cell is selected
            // and a snap helper exists.
            if (selected != null && snapHelper != null && handle >= 0) {
                // the handles are those of showChangePoints, in the same order; the drag moves their edge's line
                CollageChangePoint line = snapHelper.computeChangePoints(selected.getCollage(), contentRect.width(),
                        contentRect.height(), 0).get(handle);
                edgeOrientation = line.orientation;
                edgeOffset.set(line.posX - contentPoint(event).x, line.posY - contentPoint(event).y);
                // Starts the edge drag; this event then goes no further.
                snapHelper.moveSnapPoint(contentPoint(event), edgeOffset, edgeOrientation,
                        contentRect.width(), contentRect.height());
                return true;
            }
            touched = cellAt(event.getX(), event.getY());
        }
        if (edgeOrientation != null) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Each move lets the snap helper shift the edge. The cells are then reshaped
                // without losing their pan and zoom, and the handles are recomputed.
                snapHelper.snapPoint(contentPoint(event), contentRect.width(), contentRect.height());
                updateLayout(false, false);
                showChangePoints();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Up or cancel ends the edge drag, so the next ACTION_DOWN starts afresh.
                snapHelper.reset();
                edgeOrientation = null;
            }
            return true;
        }
        // The router sees the event first. dragTo runs only after onLongPress has set dragged.
        gestureRouter.dispatchTouchEvent(event);
        if (dragged != null) {
            dragTo(event);
        }
        // Always consumes, so that the whole gesture stream keeps arriving here.
        return true;
    }

    private void dragTo(MotionEvent event) {
        // The target can be the dragged cell itself, or null outside every cell.
        CollageView target = cellAt(event.getX(), event.getY());
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < getCellCount(); i++) {
                // Only the cell under the finger is marked as touched.
                getCell(i).setIsTouch(getCell(i) == target);
            }
            if (listener != null) {
                listener.onTranslated(event.getX(), event.getY());
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A swap needs an ACTION_UP over a different cell. Cancel, a drop on the same cell, or
            // a drop outside takes one of the other branches.
            if (target != null && target != dragged && action == MotionEvent.ACTION_UP) {
                swapCells(dragged, target);
                if (listener != null) {
                    listener.onRelease();
                }
                resumeCollage();
            } else if (listener != null) {
                // the cover flies back, then the host resumes the collage
                listener.onFinished();
            } else {
                resumeCollage();
            }
        }
    }

    @Override
    public void onDown(MotionEvent event) {
        if (touched != null) {
            touched.onDown(event);
        }
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        CollageView cell = cellAt(event.getX(), event.getY());
        // Cases: in swap mode, a tap on another cell swaps and then deselects. A tap on an
        // unselected cell selects it. With no selection, a tap outside every cell is not consumed.
        // Any other tap (the selected cell, or outside) deselects and reports onChanged.
        if (cell != null && swapMode && selected != null && cell != selected) {
            swapCells(selected, cell);
        } else if (cell != null && cell != selected) {
            select(cell);
            return true;
        } else if (selected == null) {
            return false;
        }
        deselect();
        if (listener != null) {
            listener.onChanged();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return touched != null && touched.onScroll(event1, event2, distanceX, distanceY);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // A drag needs at least two cells and a touched cell that reports isInitialized.
        if (touched == null || getCellCount() < 2 || !touched.isInitialized()) {
            return;
        }
        dragged = touched;
        if (listener != null) {
            // The listener gets the cell, the press point and 1.1 on both axes.
            listener.onScaled(dragged, event.getX(), event.getY(), 1.1f, 1.1f);
        }
        dragged.setIsInChange(true);
    }

    @Override
    public void onUp(MotionEvent event) {
        if (touched != null) {
            touched.onUp(event);
        }
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return touched != null && touched.onFling(event1, event2, velocityX, velocityY);
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
        return touched != null && touched.onRotateBegin(detector);
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        return touched != null && touched.onRotate(detector);
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
        if (touched != null) {
            touched.onRotateEnd(detector);
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector2 detector) {
        return touched != null && touched.onScaleBegin(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector2 detector) {
        return touched != null && touched.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector2 detector) {
        if (touched != null) {
            touched.onScaleEnd(detector);
        }
    }
}
