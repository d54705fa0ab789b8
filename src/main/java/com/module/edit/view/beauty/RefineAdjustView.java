/*
 * Warps an image by dragging a touch point, which pushes nearby vertices of a bitmap mesh.
 * setSourceBitmap builds the vertex grid on a worker thread, then posts setupCanvas, which creates
 * the mutable result bitmap and its canvas; touches and seeks depend on that having run. A press
 * snapshots the result into backupBitmap, moves redraw the brush circle and drag line over that
 * snapshot, and release restores the snapshot and calls deformMesh. deformMesh shifts vertices
 * within the radius and redraws sourceBitmap through the mesh. Each stroke stores its per-vertex
 * offsets as a HistoryStep, so undo and redo subtract or re-add them.
 */
package com.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.library.utils.DimenUtils;
import com.library.utils.ThreadUtils;
import com.module.AppApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Mesh变形的View
 */
public class RefineAdjustView extends ScaleImage implements SeekBar.OnSeekBarChangeListener, ScaleImage.OnTouchInterface, BeautyAdjustable {
    private int gridCols, gridRows;//网格数
    private float cellWidth, cellHeight;//网格大小
    /**
     * Interleaved x,y pairs for (gridCols+1)*(gridRows+1) vertices, stored row by row; it is
     * changed in place, so it always holds the cumulative warp.
     */
    private float[] meshVerts;
    private Paint strokePaint, fillPaint, linePaint;
    /**
     * sourceBitmap is only read; drawCanvas paints resultBitmap; backupBitmap is a snapshot taken
     * during a gesture or seek and recycled afterwards, which is why its users check isRecycled.
     */
    private Bitmap sourceBitmap, resultBitmap, backupBitmap;
    /**
     * halfMaxSide normalizes the drag length, so a drag of half the longer side moves the centre
     * vertex by one cell.
     */
    private int radius, halfMaxSide;
    private float startX, startY;
    private Canvas drawCanvas;
    /**
     * Index of the last applied history step, where -1 means none; steps after it can be redone
     * until a new stroke truncates them.
     */
    private int historyIndex = -1;
    private List<HistoryStep> history = new ArrayList<>();
    private boolean dragging;



    public RefineAdjustView(Context context) {
        this(context, null);
    }

    public RefineAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RefineAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setupCanvas() {
        float strokeWidth = DimenUtils.dp2px(AppApplication.getAppContext(), 2.0F);
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0x4CFF6671);

        linePaint = new Paint();
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);

        // Canvas needs a mutable bitmap; sourceBitmap stays unchanged for setAdjustEnabled and mesh
        // redraws.
        resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Creating and then recycling gives backupBitmap a recycled state, so the isRecycled
        // checks treat it as having no snapshot yet.
        backupBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        backupBitmap.recycle();

        drawCanvas = new Canvas(resultBitmap);
        setOnTouchInterface(this);
        setImageBitmap(resultBitmap);
    }

    @Override
    public int getHistoryCount() {
        return history == null ? 0 : history.size();
    }

    @Override
    public int getShowingHistoryIndex() {
        return historyIndex;
    }

    @Override
    public void undo() {
        // Subtracting the step's offsets (operation -1) restores the vertices from before that
        // stroke; the index drops afterwards, so the next undo targets the earlier step.
        if (historyIndex > -1) {
            HistoryStep historyStep = history.get(historyIndex);
            applyMeshOffsets(historyStep.minCol, historyStep.minRow,
                    historyStep.maxCol, historyStep.maxRow, historyStep.offsets, -1);

            historyIndex--;
        }
    }

    @Override
    public void redo() {
        // Advances first, so the step just after the current one is re-added with operation +1;
        // does nothing at the newest step.
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            HistoryStep historyStep = history.get(historyIndex);
            applyMeshOffsets(historyStep.minCol, historyStep.minRow,
                    historyStep.maxCol, historyStep.maxRow, historyStep.offsets, 1);
        }
    }

    @Override
    public void setAdjustEnabled(boolean isShow) {
        // True shows the untouched source and false shows the warped result; neither bitmap is
        // modified.
        if (isShow) {
            setImageBitmap(sourceBitmap);
        } else {
            setImageBitmap(resultBitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onTouchAction(int action, float x, float y, float percent) {
        // Action codes are 0 for press, 1 for move and 2 for release, as the cases below use them.
        switch (action) {
            case 0: { // 按下
                dragging = true;
                startX = x;
                startY = y;
                // The snapshot is taken before the circle is drawn, so moves and release can erase
                // the overlay by repainting this copy.
                backupBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                drawCanvas.drawCircle(x, y, radius, strokePaint);
                invalidate();
                break;
            }
            case 2: { // 抬起
                if (!backupBitmap.isRecycled()) {
                    //先还原背后一次Bitmap
                    drawCanvas.drawBitmap(backupBitmap, 0, 0, null);
                    backupBitmap.recycle();
                }
                // A release with x equal to -1 skips deformation and only ends the drag.
                if (dragging && x != -1) {
                    // Example: a 500 px drag on a 2000 px wide image (halfMaxSide 1000) gives
                    // scale 0.5, and a drag straight right gives degree 0, offsetX 0.5*cellWidth
                    // and offsetY 0. The flipped y in atan2 and the negated sin make offsetY
                    // follow screen direction.
                    float scale = ((float) Math.sqrt(Math.pow(startY - y, 2) + Math.pow(startX - x, 2))) / halfMaxSide;
                    double degree = (float) Math.toDegrees(Math.atan2(startY - y, x - startX));
                    float offsetX = cellWidth * scale * (float) Math.cos(Math.toRadians(degree));
                    float offsetY = -scale * cellHeight * (float) Math.sin(Math.toRadians(degree));

                    // Clamped vertex bounds of the square around the press. Example: with
                    // cellWidth 20, radius 200 and startX 50, minCol is max(-7,0)=0 and maxCol is
                    // min(13,gridCols).
                    int minCol = Math.max(((int) ((startX - radius) / cellWidth)), 0);
                    int maxCol = Math.min(((int) ((startX + radius) / cellWidth)) + 1, gridCols);
                    int minRow = Math.max(((int) ((startY - radius) / cellHeight)), 0);
                    int maxRow = Math.min(((int) ((startY + radius) / cellHeight)) + 1, gridRows);

                    // An empty range means the press lay outside the grid, so no history step is
                    // added.
                    if (maxCol - minCol <= 0 || maxRow - minRow <= 0) {
                        dragging = false;
                        return;
                    }
                    // Drops redoable steps so deformMesh's add lands at historyIndex. Example:
                    // with three steps and two undos the index is 0; the new stroke makes it 1,
                    // removes steps 1 and 2, and appends at 1.
                    historyIndex++;
                    while (history.size() > historyIndex) {
                        history.remove(history.size() - 1);
                    }
                    deformMesh(minCol, minRow, maxCol, maxRow, offsetX, offsetY);
                }
                dragging = false;
                break;
            }
            case 1: { // 移动
                if (!dragging) {
                    break;
                }
                // Each move repaints the snapshot, so only the current circle and line are
                // visible.
                drawCanvas.drawBitmap(backupBitmap, 0, 0, null);
                drawCanvas.drawCircle(startX, startY, radius, strokePaint);
                drawCanvas.drawLine(startX, startY, x, y, linePaint);
                invalidate();
            }
        }
    }


    /**
     * 初始化网格矩阵
     */
    private void initMesh() {
        // The longer side gets 100 cells and the other side as many whole cells as fit. The cell
        // size is then recomputed to span the bitmap exactly; for example, 2000x1500 gives
        // cellWidth 20, 75 rows and cellHeight 20.
        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
            gridCols = 100;
            cellWidth = sourceBitmap.getWidth() / (float) gridCols;
            gridRows = (int) (sourceBitmap.getHeight() / cellWidth);
            cellHeight = sourceBitmap.getHeight() / (float) gridRows;
        } else {
            gridRows = 100;
            cellHeight = sourceBitmap.getHeight() / (float) gridRows;
            gridCols = (int) (sourceBitmap.getWidth() / cellHeight);
            cellWidth = sourceBitmap.getWidth() / (float) gridCols;
        }
        // The default brush radius is ten cells; the seek bar rescales it later.
        radius = (int) (10 * cellWidth);
        halfMaxSide = Math.max(sourceBitmap.getHeight(), sourceBitmap.getWidth()) / 2;

        int vertsCount = (gridCols + 1) * (gridRows + 1) * 2;
        meshVerts = new float[vertsCount];
        for (int i = 0; i < vertsCount; i += 2) {
            int index = i / 2;
            // Vertex i/2 sits at column index%(gridCols+1) and row index/(gridCols+1), forming an
            // undeformed grid over the whole bitmap.
            meshVerts[i] = (index % (gridCols + 1)) * cellWidth;
            meshVerts[i + 1] = (index / (gridCols + 1)) * cellHeight;
        }
    }

    /**
     * 应用Mesh网格数据
     */
    private void applyMeshOffsets(int minCol, int minRow, int maxCol, int maxRow, float[][][] offsets, int operation) {
        // Both bounds are inclusive, matching the shape of the offsets array built by deformMesh.
        for (int y = minRow; y <= maxRow; y++) {
            for (int x = minCol; x <= maxCol; x++) {
                int index = (y * (gridCols + 1) + x) * 2;
                meshVerts[index] += operation * offsets[y - minRow][x - minCol][0];
                meshVerts[index + 1] += operation * offsets[y - minRow][x - minCol][1];
            }
        }
        // Redraws the whole source through the mesh, replacing everything in resultBitmap.
        drawCanvas.drawBitmapMesh(sourceBitmap, gridCols, gridRows, meshVerts, 0, null, 0, null);
        invalidate();
    }

    /**
     * 拉动Mesh网格形变
     */
    private void deformMesh(int minCol, int minRow, int maxCol, int maxRow, float offsetX, float offsetY) {
        // Holds one x,y offset per vertex in the inclusive range; vertices outside the radius keep
        // zero, so replaying them changes nothing.
        float[][][] offsets = new float[maxRow - minRow + 1][maxCol - minCol + 1][2];
        for (int y = minRow; y <= maxRow; y++) {
            for (int x = minCol; x <= maxCol; x++) {
                //calc index
                int index = (y * (gridCols + 1) + x) * 2;
                float x1 = meshVerts[index];
                float y1 = meshVerts[index + 1];
                // Distance is measured to the current, already warped vertex positions, so later
                // strokes act on where vertices now are.
                float distance = (float) Math.sqrt(Math.abs(startX - x1) * Math.abs(startX - x1) +
                        Math.abs(startY - y1) * Math.abs(startY - y1));
                if (distance < radius) {
                    // Falloff weight, 1 at the press point and 0 at the radius; for example,
                    // radius 200 at distance 50 gives 0.75.
                    float dist = (radius - distance) / radius;
                    // Border vertices slide only along their edge, so the image outline stays on
                    // the bitmap edge; corners take this branch and move only vertically.
                    if (x == 0 || x == gridCols) { //在左右边界，只对y轴做偏移
                        meshVerts[index + 1] += dist * offsetY;
                        offsets[y - minRow][x - minCol][0] = 0;
                        offsets[y - minRow][x - minCol][1] = dist * offsetY;
                    } else if (y == 0 || y == gridRows) {//在上下边界，只对x轴做偏移
                        meshVerts[index] += dist * offsetX;
                        offsets[y - minRow][x - minCol][0] = dist * offsetX;
                        offsets[y - minRow][x - minCol][1] = 0;
                    } else {//在中间区域，对x、y轴都要偏移
                        meshVerts[index] += dist * offsetX;
                        meshVerts[index + 1] += dist * offsetY;
                        offsets[y - minRow][x - minCol][0] = dist * offsetX;
                        offsets[y - minRow][x - minCol][1] = dist * offsetY;
                    }
                }
            }
        }
        history.add(new HistoryStep(minCol, minRow, maxCol, maxRow, offsets));
        drawCanvas.drawBitmapMesh(sourceBitmap, gridCols, gridRows, meshVerts, 0, null, 0, null);
        invalidate();
    }


    /**
     * SeekBar进度条的监听
     *
     * @param seekBar  seekBar
     * @param progress 进度
     * @param fromUser 是不是用户操作
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes redraw the preview, and only while a snapshot exists to erase the
        // previous circle.
        if (!fromUser || drawCanvas == null || backupBitmap == null || backupBitmap.isRecycled()) return;

        drawCanvas.drawBitmap(backupBitmap, 0, 0, null);
        // Example: progress 50 gives 5*cellWidth*2, the same ten cells as the initial radius, and
        // progress 0 gives five cells.
        radius = (int) (5 * cellWidth * (1 + progress / 50.0f));
        drawCanvas.drawCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, radius, fillPaint);
        drawCanvas.drawCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, radius, strokePaint);
        invalidate();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (resultBitmap == null || resultBitmap.isRecycled() || drawCanvas == null) {
            return;
        }
        if (backupBitmap == null || backupBitmap.isRecycled()) {
            // Snapshots the clean image so previews can be erased; touch handling is detached
            // during the seek so strokes do not mix with previews.
            backupBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        setOnTouchInterface(null);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (backupBitmap == null || backupBitmap.isRecycled() || drawCanvas == null) {
            return;
        }
        drawCanvas.drawBitmap(backupBitmap, 0, 0, null);
        // The snapshot is kept during a drag because the release still repaints from it.
        if (!dragging) {
            backupBitmap.recycle();
        }
        invalidate();
        setOnTouchInterface(this);
    }

    @Override
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // Until the posted setupCanvas runs, resultBitmap and drawCanvas are null.
        ThreadUtils.executeParallel(new Runnable() {
            @Override
            public void run() {
                initMesh();
                post(new Runnable() {
                    @Override
                    public void run() {
                        setupCanvas();
                    }
                });

            }
        });
    }

    @Override
    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    /**
     * Holds one stroke's inclusive vertex range and per-vertex offsets, which applyMeshOffsets
     * replays with sign -1 for undo and +1 for redo.
     */
    class HistoryStep {

        HistoryStep(int minCol, int minRow, int maxCol, int maxRow, float[][][] offsets) {
            this.offsets = offsets;
            this.minCol = minCol;
            this.maxCol = maxCol;
            this.maxRow = maxRow;
            this.minRow = minRow;
        }

        float[][][] offsets;
        int minCol, maxCol, minRow, maxRow;
    }
}
