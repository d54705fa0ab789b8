/*
 * Warps two user-placed regions of a photo with a seek bar, and supports undo and redo. When a
 * seek-bar drag begins, each selected side item's box is widened, mapped into bitmap pixels and
 * cropped out of the working bitmap. The crop gets a grid of vertices with precomputed horizontal
 * offsets. Each progress change scales those offsets, warps the crop with drawBitmapMesh and
 * paints one half of it back at the item's angle. Each drag is kept as an EditStep in a stack with
 * a cursor, and undo, redo and the show-original toggle rebuild the bitmap by replaying steps up
 * to the cursor. setSourceBitmap must run before any drag or replay, because both use the bitmap
 * and canvas it creates.
 */
package com.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;
import com.module.additive.view.AdditiveView;

import java.util.Stack;

import unnamed.AdditiveItem;
import unnamed.StickerEditor;

public class ButtockAdjustView extends AdditiveView implements SeekBar.OnSeekBarChangeListener, BeautyAdjustable {
    /**
     * True while a drag's EditStep is still open. While it stays true, a new drag reuses
     * currentStep instead of pushing a new history entry.
     */
    private boolean recordingStroke;
    /**
     * Mutable working copy that every warp is painted into. It is also what the view shows and
     * what getResultBitmap returns.
     */
    private Bitmap baseBitmap;
    /**
     * Unwarped source image; redrawHistory paints it first so the steps are replayed onto a clean
     * start.
     */
    private Bitmap originBitmap;
    private Paint meshPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Stack<EditStep> history = new Stack<>();
    /**
     * Index of the last applied step. -1 means no step is applied, and entries above the index are
     * kept for redo.
     */
    private int historyIndex = -1;
    private BitmapItem leftSide;
    private BitmapItem rightSide;
    /**
     * Draws into baseBitmap. Some methods declare a local canvas for their crop bitmap that hides
     * this field inside those blocks.
     */
    private Canvas canvas;
    private boolean showOrigin;
    private EditStep currentStep;
    private Drawable multiIcon;
    private Drawable singleIcon;
    /**
     * Captured from the first touch, so undo, redo and item selection can reset it to 0
     * afterwards.
     */
    private SeekBar seekBar;

    public ButtockAdjustView(Context context) {
        this(context, null);
    }

    public ButtockAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtockAdjustView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        clearPaint.setColor(0);
        // With CLEAR mode, drawing a rect with this paint makes those pixels fully transparent;
        // the right side uses it to drop the unwanted half of its warp.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // copy() with isMutable true gives editable ARGB_8888 bitmaps for the two side items.
        Bitmap buttockLeft = BitmapFactory.decodeResource(getResources(), R.drawable.view_buttock_left).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap buttockRight = BitmapFactory.decodeResource(getResources(), R.drawable.view_buttock_right).copy(Bitmap.Config.ARGB_8888, true);
        leftSide = new BitmapItem(buttockLeft);
        rightSide = new BitmapItem(buttockRight);

        // Keeps the inherited delete icon so updateIcon can swap between it and the add icon.
        multiIcon = deleteDrawable;
        singleIcon = getResources().getDrawable(R.drawable.icon_frame_add);
    }

    @Override
    protected Paint getBorderPaint() {
        // White 2dp dashed outline with dashes of 8dp and gaps of 8/3dp, about 2.67dp.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DimenUtils.dp2px(getContext(), 2.0F));
        float length = DimenUtils.dp2px(getContext(), 8.0F);
        float[] pattern = {length, length / 3};
        PathEffect pathEffect = new DashPathEffect(pattern, 0);
        paint.setPathEffect(pathEffect);
        return paint;
    }

    @Override
    public void onItemSelected(AdditiveItem bean) {
        super.onItemSelected(bean);
        // A newly selected item closes the open step, so the next drag starts a fresh history
        // entry.
        recordingStroke = false;
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
    }

    @Override
    public void setSourceBitmap(Bitmap image) {
        // The working copy must be mutable for the Canvas. The source itself is kept unmodified as
        // originBitmap.
        this.baseBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(baseBitmap);
        this.originBitmap = image;
        super.setImageBitmap(baseBitmap);
    }

    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private int leftMeshCols, leftMeshRows;
    private int rightMeshCols, rightMeshRows;
    /**
     * Mesh vertices as interleaved x,y pairs in crop coordinates. A null value means the side was
     * skipped because its clipped region was too small.
     */
    private float[] leftBasePoints;
    private float[] rightBasePoints;
    /**
     * Per-vertex x offset at full strength. The y slots stay 0, so vertices only ever move
     * sideways.
     */
    private float[] leftDisplacement;
    private float[] rightDisplacement;
    private int leftMeshCount, rightMeshCount;
    /**
     * Top-left of the crop in bitmap pixels after clipping to the image; the warped crop is
     * painted back at this spot.
     */
    private int leftX;
    private int leftY;
    private int rightX;
    private int rightY;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.seekBar = seekBar;
        // recordingStroke is reset in onItemSelected and undo. Until then it stays true, so
        // later drags keep writing into the same currentStep and add no new history entry.
        if (recordingStroke) return;

        // 删除 historyIndex 之后的历史，清空 redo 队列
        if (historyIndex < history.size() - 1) {
            // Example: with 5 entries and historyIndex 2, n is 2, so the two redo entries at 3 and
            // 4 are popped.
            int n = history.size() - 1 - historyIndex;
            while (n-- > 0) {
                history.pop();
            }
        }

        currentStep = new EditStep();
        recordingStroke = true;
        history.add(currentStep); // 新的一步放到末尾
        historyIndex = history.size() - 1; // 指向最新的一步

        Matrix originMatrix = new Matrix();
        // Maps the originBounds area (defined in the superclass) onto the bitmap's pixel rect with
        // centred aspect-fit, turning item bounds into bitmap coordinates.
        originMatrix.setRectToRect(originBounds, new RectF(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()), Matrix.ScaleToFit.CENTER);

        if (leftSide.isSelected()) {
            // The item box is widened by its own width to the right and by a tenth of its height
            // above and below. A 200x300 box becomes 400x360, with the item filling the left half
            // that the left warp moves and keeps.
            RectF rect = new RectF(leftSide.getBounds());
            float widthMargin = rect.width();
            float heightMargin = rect.height() / 10;
            rect.right += widthMargin;
            rect.top -= heightMargin;
            rect.bottom += heightMargin;
            originMatrix.mapRect(rect); // 得到真实 bitmap 上的裁剪框

            currentStep.leftRect = rect;
            currentStep.leftRotation = leftSide.getRotation();

            // Casting to int truncates; negative values mean the box hangs off the left or top
            // edge and are clipped below.
            leftX = (int) rect.left;
            leftY = (int) rect.top;
            float objWidth = rect.width();
            float objHeight = rect.height();
            float halfWidth = objWidth / 2;
            float halfHeight = objHeight / 2;
            float midX;
            // Clipping at the left shrinks the width but keeps the warp centre in place. For width
            // 400 and leftX -40, objWidth is 360 and midX is 160, the same point as 200 from the
            // unclipped edge.
            if (leftX < 0) {
                objWidth += leftX;
                midX = leftX + halfWidth;
                leftX = 0;
            } else {
                midX = halfWidth;
            }
            // 超出图片顶部的高度，用于保持曲线的位置
            float offsetY;
            // Adding offsetY back to each row y keeps the sine phase measured from the unclipped
            // top. Without it, a clipped box would bulge at the wrong height.
            if (leftY < 0) {
                offsetY = -leftY;
                objHeight += leftY;
                leftY = 0;
            } else {
                offsetY = 0;
            }
            // Clamps the crop so it does not run past the right or bottom edge of the bitmap.
            objWidth = Math.min(objWidth, baseBitmap.getWidth() - leftX);
            objHeight = Math.min(objHeight, baseBitmap.getHeight() - leftY);

            // Sides whose clipped region is under 50px are skipped. Their base points are then
            // null, and onProgressChanged checks for null before drawing.
            leftBasePoints = null;
            if (objWidth >= 50 && objHeight >= 50) {
                leftBitmap = Bitmap.createBitmap((int) objWidth, (int) objHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(leftBitmap);
                canvas.save();
                // Rotating by minus the item angle around the crop centre draws the image
                // un-rotated into the crop. The paint-back later rotates by plus the angle to undo
                // this.
                canvas.rotate(-leftSide.getRotation(), canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.translate(-leftX, -leftY);
                canvas.drawBitmap(baseBitmap, 0, 0, meshPaint);
                canvas.restore();

                // The grid is sized from the unclipped rect at one cell per 20px, capped at 30.
                // The 50px minimum guarantees at least 2 cells, so meshW never divides by zero.
                leftMeshCols = (int) (rect.width() / 20); // 每隔 20 像素一个网格，最多 30 格
                leftMeshRows = (int) (rect.height() / 20);
                if (leftMeshCols > 30)
                    leftMeshCols = 30;
                if (leftMeshRows > 30)
                    leftMeshRows = 30;

                float meshW = objWidth / leftMeshCols;
                float meshH = objHeight / leftMeshRows;
                // Two floats per vertex. A 20x30 grid has 21x31 vertices, which is 1302 floats.
                leftMeshCount = 2 * (leftMeshCols + 1) * (leftMeshRows + 1);
                leftBasePoints = new float[leftMeshCount];
                leftDisplacement = new float[leftMeshCount];
                for (int n = 0; n < leftMeshCount; n += 2) {
                    //以 leftX，leftY 为基点的，要考虑边缘值的情况
                    int index = n / 2;
                    // Vertices run row by row: vertex index 23 with 21 columns is col 2, row 1.
                    int col = index % (leftMeshCols + 1);
                    int row = index / (leftMeshCols + 1);
                    float px = col * meshW;
                    float py = row * meshH;
                    leftBasePoints[n] = px;
                    leftBasePoints[n + 1] = py;

                    // The first and last columns get no offset, so the crop's outer edges stay put
                    // when warped.
                    if (col != 0 && col != leftMeshCols) {
                        if (px <= objWidth / 2) {
                            // Example with an unclipped 400x600 box (meshW 20, midX 200): the
                            // vertex at px 100, py 300 has sin(pi*300/600)=1 and offset
                            // 20*(100-200)/200 = -10, moving it left. At the top and bottom rows
                            // the sine is 0.
                            leftDisplacement[n] = (float) Math.sin(Math.PI * (py + offsetY) / (halfHeight * 2)) * meshW * (px - midX) / halfWidth;
                        }
                    }
                }
            }
        }

        if (rightSide.isSelected()) {
            RectF rect = new RectF(rightSide.getBounds());
            float widthMargin = rect.width();
            float heightMargin = rect.height() / 10;
            // Mirror of the left side: the box grows leftward, so the right-side item fills the
            // right half of the crop.
            rect.left -= widthMargin;
            rect.top -= heightMargin;
            rect.bottom += heightMargin;
            originMatrix.mapRect(rect); // 得到真实 bitmap 上的裁剪框

            currentStep.rightRect = rect;
            currentStep.rightRotation = rightSide.getRotation();

            // Same clipping and grid setup as the left side. Only the half that is displaced and
            // the sign of the offsets differ.
            rightX = (int) rect.left;
            rightY = (int) rect.top;
            float objWidth = rect.width();
            float objHeight = rect.height();
            float halfWidth = objWidth / 2;
            float halfHeight = objHeight / 2;
            float midX;
            if (rightX < 0) {
                objWidth += rightX;
                midX = rightX + halfWidth;
                rightX = 0;
            } else {
                midX = halfWidth;
            }
            // 超出图片顶部的高度，用于保持曲线的位置
            float offsetY;
            if (rightY < 0) {
                offsetY = -rightY;
                objHeight += rightY;
                rightY = 0;
            } else {
                offsetY = 0;
            }
            objWidth = Math.min(objWidth, baseBitmap.getWidth() - rightX);
            objHeight = Math.min(objHeight, baseBitmap.getHeight() - rightY);

            rightBasePoints = null;
            if (objWidth >= 50 && objHeight >= 50) {
                rightBitmap = Bitmap.createBitmap((int) objWidth, (int) objHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(rightBitmap);
                canvas.save();
                canvas.rotate(-rightSide.getRotation(), canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.translate(-rightX, -rightY);
                canvas.drawBitmap(baseBitmap, 0, 0, meshPaint);
                canvas.restore();

                rightMeshCols = (int) (rect.width() / 20); // 每隔 20 像素一个网格，最多 30 格
                rightMeshRows = (int) (rect.height() / 20);
                if (rightMeshCols > 30)
                    rightMeshCols = 30;
                if (rightMeshRows > 30)
                    rightMeshRows = 30;

                float meshW = objWidth / rightMeshCols;
                float meshH = objHeight / rightMeshRows;
                rightMeshCount = 2 * (rightMeshCols + 1) * (rightMeshRows + 1);
                rightBasePoints = new float[rightMeshCount];
                rightDisplacement = new float[rightMeshCount];
                for (int n = 0; n < rightMeshCount; n = n + 2) {
                    //以 rightX，rightY 为基点的，要考虑边缘值的情况
                    int index = n / 2;
                    int col = index % (rightMeshCols + 1);
                    int row = index / (rightMeshCols + 1);
                    float px = col * meshW;
                    float py = row * meshH;
                    rightBasePoints[n] = px;
                    rightBasePoints[n + 1] = py;

                    if (col != 0 && col != rightMeshCols) {
                        // Only right-half vertices move, and px - midX is then non-negative, so
                        // they shift right. For example, px 300 in the 400x600 case gives +10.
                        if (px >= objWidth / 2) {
                            rightDisplacement[n] = (float) Math.sin(Math.PI * (py + offsetY) / (halfHeight * 2)) * meshW * (px - midX) / halfWidth;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, such as the resets to 0, pass fromUser false and draw
        // nothing.
        if (!fromUser || (leftBasePoints == null && rightBasePoints == null)) return;
        if (currentStep == null) return;
        Matrix originMatrix = new Matrix();
        originMatrix.setRectToRect(originBounds, new RectF(0, 0, originBitmap.getWidth(), originBitmap.getHeight()), Matrix.ScaleToFit.CENTER);

        // draw step
        if (leftSide.isSelected() && leftBasePoints != null) {
            // Only the latest progress of the drag is stored; a replay applies that single value.
            currentStep.leftProgress = progress;
            float[] verts = leftBasePoints.clone();
            // 移动点的位置
            for (int i = 0; i < leftMeshCount; i = i + 2) {
                // progress/50 scales the offsets: at 50 they apply fully (-10px in the earlier
                // example), and at 25 they apply by half (-5px).
                verts[i] = verts[i] + leftDisplacement[i] * progress / 50L;
            }
            // The target is half the crop's width, so drawBitmapMesh output beyond the middle is
            // cut off and only the warped left half reaches the photo.
            Bitmap simpleBmp = Bitmap.createBitmap(leftBitmap.getWidth() / 2, leftBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas simpleCanvas = new Canvas(simpleBmp);
            simpleCanvas.drawBitmapMesh(leftBitmap, leftMeshCols, leftMeshRows, verts, 0, null, 0, meshPaint);

            canvas.save();
            // Rotates around the crop centre by the item angle, undoing the negative rotation used
            // when cropping.
            canvas.rotate(leftSide.getRotation(), leftX + leftBitmap.getWidth() / 2, leftY + leftBitmap.getHeight() / 2);
            // Drawn on top of baseBitmap. Each change repaints from the crop taken at drag start,
            // so successive changes replace each other instead of stacking.
            canvas.drawBitmap(simpleBmp, leftX, leftY, meshPaint);
            canvas.restore();

        }

        if (rightSide.isSelected() && rightBasePoints != null) {
            currentStep.rightProgress = progress;
            float[] verts = rightBasePoints.clone();
            // 移动点的位置
            for (int i = 0; i < rightMeshCount; i = i + 2) {
                verts[i] = verts[i] + rightDisplacement[i] * progress / 50L;
            }
            // The right side uses a full-width target. Its left half is then cleared to
            // transparency, so drawing it leaves those photo pixels unchanged.
            Bitmap simpleBmp = Bitmap.createBitmap(rightBitmap.getWidth(), rightBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas simpleCanvas = new Canvas(simpleBmp);
            simpleCanvas.drawBitmapMesh(rightBitmap, rightMeshCols, rightMeshRows, verts, 0, null, 0, meshPaint);
            simpleCanvas.drawRect(new Rect(0, 0, rightBitmap.getWidth() / 2, rightBitmap.getHeight()), clearPaint);
            canvas.save();
            canvas.rotate(rightSide.getRotation(), rightX + rightBitmap.getWidth() / 2, rightY + rightBitmap.getHeight() / 2);
            canvas.drawBitmap(simpleBmp, rightX, rightY, meshPaint);
            canvas.restore();
        }
        // Both sides paint into baseBitmap, so the view is redrawn once afterwards.
        invalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public int getHistoryCount() {
        if (history == null) return 0;
        return history.size();
    }

    @Override
    public int getShowingHistoryIndex() {
        return historyIndex;
    }

    @Override
    public void undo() {
        // Stepping down to -1 is allowed and leaves only the original image. The step stays on the
        // stack for redo.
        if (historyIndex < 0) return;
        historyIndex--;
        // Closes any open step, so the next drag pushes a new entry and drops the redo entries
        // above the cursor.
        recordingStroke = false;
        redrawHistory();
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
    }

    @Override
    public void redo() {
        // Redo only moves the cursor; the stored steps are replayed as they were.
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            redrawHistory();
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
        }
    }

    @Override
    public Bitmap getResultBitmap() {
        return baseBitmap;
    }

    @Override
    public void setAdjustEnabled(boolean showOrigin) {
        // When showOrigin is true, redrawHistory stops after painting the source image, so the
        // warps are hidden but the history is kept.
        this.showOrigin = showOrigin;
        setShowOriginOnly(showOrigin);
        redrawHistory();
    }

    public void redrawHistory() {
        // Clearing first matters where the source has transparent pixels; otherwise old warped
        // pixels would show through.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(originBitmap, 0, 0, meshPaint);
        if (showOrigin) {
            invalidate();
            return;
        }

        // Steps replay in order, and each crops from baseBitmap as the earlier steps left it, so
        // later warps build on earlier ones.
        for (int n = 0; n <= historyIndex; n++) {
            EditStep step = history.get(n);

            if (step.leftRect != null) {
                // The stored rect is already expanded and in bitmap pixels, so only the clipping
                // and the grid rebuild are repeated.
                leftX = (int) step.leftRect.left;
                leftY = (int) step.leftRect.top;
                float objWidth = step.leftRect.width();
                float objHeight = step.leftRect.height();
                float halfWidth = objWidth / 2;
                float halfHeight = objHeight / 2;
                float midX;
                if (leftX < 0) {
                    objWidth += leftX;
                    midX = leftX + halfWidth;
                    leftX = 0;
                } else {
                    midX = halfWidth;
                }
                float offsetY;
                if (leftY < 0) {
                    offsetY = -leftY;
                    objHeight += leftY;
                    leftY = 0;
                } else {
                    offsetY = 0;
                }
                objWidth = Math.min(objWidth, baseBitmap.getWidth() - leftX);
                objHeight = Math.min(objHeight, baseBitmap.getHeight() - leftY);

                leftBasePoints = null;
                if (objWidth >= 50 && objHeight >= 50) {
                    leftBitmap = Bitmap.createBitmap((int) objWidth, (int) objHeight, Bitmap.Config.ARGB_8888);
                    // This local canvas targets leftBitmap; the field canvas for baseBitmap is
                    // used again after this block.
                    Canvas canvas = new Canvas(leftBitmap);
                    canvas.save();
                    canvas.rotate(-step.leftRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
                    canvas.translate(-leftX, -leftY);
                    canvas.drawBitmap(baseBitmap, 0, 0, meshPaint);
                    canvas.restore();

                    leftMeshCols = (int) (step.leftRect.width() / 20); // 每隔 20 像素一个网格，最多 30 格
                    leftMeshRows = (int) (step.leftRect.height() / 20);
                    if (leftMeshCols > 30)
                        leftMeshCols = 30;
                    if (leftMeshRows > 30)
                        leftMeshRows = 30;

                    float meshW = objWidth / leftMeshCols;
                    float meshH = objHeight / leftMeshRows;
                    leftMeshCount = 2 * (leftMeshCols + 1) * (leftMeshRows + 1);
                    leftBasePoints = new float[leftMeshCount];
                    leftDisplacement = new float[leftMeshCount];
                    for (int i = 0; i < leftMeshCount; i = i + 2) {
                        //以 leftX，leftY 为基点的，要考虑边缘值的情况
                        int index = i / 2;
                        int col = index % (leftMeshCols + 1);
                        int row = index / (leftMeshCols + 1);
                        float px = col * meshW;
                        float py = row * meshH;
                        leftBasePoints[i] = px;
                        leftBasePoints[i + 1] = py;

                        if (col != 0 && col != leftMeshCols) {
                            if (px <= objWidth / 2) {
                                leftDisplacement[i] = (float) Math.sin(Math.PI * (py + offsetY) / (halfHeight * 2)) * meshW * (px - midX) / halfWidth;
                            }
                        }
                    }
                }
            }

            if (step.rightRect != null) {
                rightX = (int) step.rightRect.left;
                rightY = (int) step.rightRect.top;
                float objWidth = step.rightRect.width();
                float objHeight = step.rightRect.height();
                float halfWidth = objWidth / 2;
                float halfHeight = objHeight / 2;
                float midX;
                if (rightX < 0) {
                    objWidth += rightX;
                    midX = rightX + halfWidth;
                    rightX = 0;
                } else {
                    midX = halfWidth;
                }
                float offsetY;
                if (rightY < 0) {
                    offsetY = -rightY;
                    objHeight += rightY;
                    rightY = 0;
                } else {
                    offsetY = 0;
                }
                objWidth = Math.min(objWidth, baseBitmap.getWidth() - rightX);
                objHeight = Math.min(objHeight, baseBitmap.getHeight() - rightY);

                rightBasePoints = null;
                if (objWidth >= 50 && objHeight >= 50) {
                    rightBitmap = Bitmap.createBitmap((int) objWidth, (int) objHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(rightBitmap);
                    canvas.save();
                    canvas.rotate(-step.rightRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
                    canvas.translate(-rightX, -rightY);
                    canvas.drawBitmap(baseBitmap, 0, 0, meshPaint);
                    canvas.restore();

                    rightMeshCols = (int) (step.rightRect.width() / 20); // 每隔 20 像素一个网格，最多 30 格
                    rightMeshRows = (int) (step.rightRect.height() / 20);
                    if (rightMeshCols > 30)
                        rightMeshCols = 30;
                    if (rightMeshRows > 30)
                        rightMeshRows = 30;

                    float meshW = objWidth / rightMeshCols;
                    float meshH = objHeight / rightMeshRows;
                    rightMeshCount = 2 * (rightMeshCols + 1) * (rightMeshRows + 1);
                    rightBasePoints = new float[rightMeshCount];
                    rightDisplacement = new float[rightMeshCount];
                    for (int i = 0; i < rightMeshCount; i = i + 2) {
                        //以 rightX，rightY 为基点的，要考虑边缘值的情况
                        int index = i / 2;
                        int col = index % (rightMeshCols + 1);
                        int row = index / (rightMeshCols + 1);
                        float px = col * meshW;
                        float py = row * meshH;
                        rightBasePoints[i] = px;
                        rightBasePoints[i + 1] = py;

                        if (col != 0 && col != rightMeshCols) {
                            if (px >= objWidth / 2) {
                                rightDisplacement[i] = (float) Math.sin(Math.PI * (py + offsetY) / (halfHeight * 2)) * meshW * (px - midX) / halfWidth;
                            }
                        }
                    }
                }
            }

            // Checking step.leftRect as well keeps a mesh left in the fields by an earlier step
            // from being redrawn for a step that had no left side.
            if (step.leftRect != null && leftBasePoints != null) {
                float[] verts = leftBasePoints.clone();
                // 移动点的位置
                for (int i = 0; i < leftMeshCount; i = i + 2) {
                    // The stored float progress is cast to long, which is exact because it was set
                    // from an int. The scale matches the live drag at 50 for full strength.
                    verts[i] = verts[i] + leftDisplacement[i] * (long) step.leftProgress / 50L;
                }
                // As in the live path, the half-width target keeps only the warped left half.
                Bitmap simpleBmp = Bitmap.createBitmap(leftBitmap.getWidth() / 2, leftBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas simpleCanvas = new Canvas(simpleBmp);
                simpleCanvas.drawBitmapMesh(leftBitmap, leftMeshCols, leftMeshRows, verts, 0, null, 0, meshPaint);

                canvas.save();
                canvas.rotate(step.leftRotation, leftX + leftBitmap.getWidth() / 2, leftY + leftBitmap.getHeight() / 2);
                canvas.drawBitmap(simpleBmp, leftX, leftY, meshPaint);
                canvas.restore();
            }

            if (step.rightRect != null && rightBasePoints != null) {
                float[] verts = rightBasePoints.clone();
                // 移动点的位置
                for (int i = 0; i < rightMeshCount; i = i + 2) {
                    verts[i] = verts[i] + rightDisplacement[i] * (long) step.rightProgress / 50L;
                }
                Bitmap simpleBmp = Bitmap.createBitmap(rightBitmap.getWidth(), rightBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas simpleCanvas = new Canvas(simpleBmp);
                simpleCanvas.drawBitmapMesh(rightBitmap, rightMeshCols, rightMeshRows, verts, 0, null, 0, meshPaint);
                // Clears the unwarped left half so only the right half is painted back.
                simpleCanvas.drawRect(new Rect(0, 0, rightBitmap.getWidth() / 2, rightBitmap.getHeight()), clearPaint);
                canvas.save();
                canvas.rotate(step.rightRotation, rightX + rightBitmap.getWidth() / 2, rightY + rightBitmap.getHeight() / 2);
                canvas.drawBitmap(simpleBmp, rightX, rightY, meshPaint);
                canvas.restore();
            }
        }
        invalidate();
    }

    @Override
    protected StickerEditor createController(Rect largest) {
        // The controller gets the largest rect and both side items.
        return new ButtockSideEditor(largest, leftSide, rightSide);
    }

    @Override
    public void onItemDeleted(AdditiveItem item) {
        super.onItemDeleted(item);
        updateIcon();
    }

    private void updateIcon() {
        // With more than one item, the inherited delete icon is shown. With one item left, the add
        // icon is shown instead.
        if (controller.getItems().size() > 1) {
            deleteDrawable = multiIcon;
        } else {
            deleteDrawable = singleIcon;
        }
        invalidate();
    }

    /**
     * One drag's record. The rects are the expanded boxes in bitmap pixels before clipping, a null
     * rect means that side was not selected, and progress is the last value set during the drag.
     */
    private class EditStep {
        RectF leftRect, rightRect;
        float leftRotation, rightRotation;
        float leftProgress, rightProgress;
    }
}
