/*
 * Photo view for stretching or squeezing a horizontal band of an image. Two draggable handles pick
 * the band, a SeekBar sets its vertical scale, and each band with its scale is a Segment in a
 * history stack, with historyIndex marking the last one applied. prepareSource centers the source
 * in taller transparent work bitmaps, redraw replays the applied segments from the source in
 * order, and getResultBitmap crops the adjusted content out. Handles live in view coordinates and
 * are converted to and from work-bitmap rows through imageBounds, which onMatrixChanged keeps
 * current.
 */
package com.module.edit.view.beauty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import camera.photo.beauty.editor.R;

import com.library.photoview.PhotoView;
import com.library.utils.DimenUtils;
import com.library.utils.GeometryUtils;
import com.module.AppApplication;

import java.util.Stack;

public class LeggyAdjustView extends PhotoView implements SeekBar.OnSeekBarChangeListener, com.library.photoview.OnMatrixChangedListener,
        BeautyAdjustable
{
    /**
     * One adjustment step: a band of rows and the factor applied to its height.
     */
    class Segment
    {
        /**
         * Rows are in workBitmap coordinates as they stood after the earlier segments were
         * applied, so segments only make sense replayed in order.
         */
        int top;                    // 分段的矩形区域
        int bottom;                 // 分断的矩形区域
        float scale;                // 压缩拉伸系数

        Segment(int t, int b, float s)
        {
            set(t, b, s);
        }

        void set(int t, int b, float s)
        {
            top = t;
            bottom = b;
            scale = s;
        }

        void setScale(float s)
        {
            scale = s;
        }
    }

    private static final int lineInset = DimenUtils.dp2px(AppApplication.getAppContext(), 4);        // 线条左侧起点
    private static final int lineWidth = DimenUtils.dp2px(AppApplication.getAppContext(), 2);       // 线条宽度
    private static final int touchRadius = DimenUtils.dp2px(AppApplication.getAppContext(), 14);    // 边角优化触摸识别范围
    private static final int minHandleGap = 2 * touchRadius;   // 定义拖拽框之间的最小间隙

    private Stack<Segment> history = new Stack<>();             // history records
    /**
     * -1 means no segment is applied, so the plain source is shown.
     */
    private int historyIndex = -1;                              // 当前显示在第几层
    /**
     * When true, the next seekbar drag records a new Segment from the current handles; set after
     * handle drags, undo and redo.
     */
    private boolean needsRefresh = true;
    private Paint linePaint = new Paint();
    private Paint bitmapPaint;
    private Rect lineRect = new Rect();                         // 线条区域
    private Point topHandle = new Point();                      // 上面的水平拖动
    private Point bottomHandle = new Point();                   // 下面的水平拖动
    private Bitmap handleBitmap;                                // handle
    private boolean draggingTop, draggingBottom, tracking;      // 拖拽状态
    private boolean showHandles = true;                         // 是否显示遮罩和线条
    private boolean showOriginal;                               // 临时显示原始位图
    private float lastTouchX, lastTouchY;                       // Save Touch Position
    private SeekBar seekBar;                                    // 调节拉伸的进度条
    private int progress = 50;                                  // 记录当前的进度
    private RectF imageBounds;

    private Bitmap sourceBitmap;                                // 加载的源位图，原图位图
    private Bitmap stepBitmap;                                  // 分段调节的源图
    private Bitmap workBitmap;                                  // 用于编辑的工作图
    private Canvas stepCanvas;
    private Canvas workCanvas;                                  // 工作图的画布
    private RectF currentRect;                                  // 当前工作区域
    private RectF baseRect;                                     // 初始化区域
    private Segment currentSegment;                             // 记录当前在处理的步骤
    private int maxStepHeight;                                  // 单步分段最高阈值
    private int minStepHeight;                                  // 单步分段最低阈值

    /**
     * Brings historyIndex back into -1..size-1; e.g. size 3 with index 5 becomes 2, and an empty
     * history gives -1.
     */
    private void clampHistoryIndex()
    {
        if (history.size() == 0)
        {
            historyIndex = -1;
        }
        if (historyIndex < -1 || historyIndex >= history.size())
        {
            historyIndex = history.size() - 1;
        }
    }

    /**
     * Pops every segment above historyIndex so a new edit replaces undone steps; e.g. size 4 with
     * index 1 pops the entries at 3 and 2.
     */
    private void discardRedoSteps()
    {
        if (historyIndex < history.size() - 1)
        {
            int redoNum = history.size() - 1 - historyIndex;
            while (redoNum > 0)
            {
                redoNum--;
                history.pop();
            }
        }
    }

    public boolean hasHistory()
    {
        return !history.empty();
    }

    @Override
    public int getHistoryCount()
    {
        if (history == null) return 0;
        return history.size();
    }

    @Override
    public int getShowingHistoryIndex()
    {
        return historyIndex;
    }

    @Override
    public void undo()
    {
        if (hasHistory())
        {
            clampHistoryIndex();
            // Can go down to -1, which redraws the plain source.
            if (historyIndex >= 0)
            {
                historyIndex--;
                redraw();
                needsRefresh = true;
                if (seekBar != null)
                {
                    // Back to the neutral position, which maps to scale 1 in onProgressChanged.
                    seekBar.setProgress(50);
                }
            }
        }
    }

    @Override
    public void redo()
    {
        clampHistoryIndex();
        // Only steps forward while an undone segment remains above historyIndex.
        if (history.size() >= 1 && historyIndex < history.size() - 1)
        {
            historyIndex++;
            redraw();
            needsRefresh = true;

            if (seekBar != null)
            {
                seekBar.setProgress(50);
            }
        }
    }

    @Override
    public void setAdjustEnabled(boolean on)
    {
        // When on, redraw stops after drawing the unadjusted source; turning it off replays the
        // segments again.
        showOriginal = on;
        redraw();
    }

    public LeggyAdjustView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // imageBounds comes only from this callback; touch limits, handle placement and the mask
        // all need it.
        setOnMatrixChangeListener(this);
        setZoomable(false);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 设置线的属性
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.WHITE);

        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_frame_up);
    }

    public LeggyAdjustView(Context context)
    {
        this(context, null);
    }

    public LeggyAdjustView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        float curTouchX = event.getX();
        float curTouchY = event.getY();

        if (action == MotionEvent.ACTION_DOWN)
        {
            // Any press, even one missing both handles, drops undone segments.
            discardRedoSteps();

            if (seekBar != null)
            {
                seekBar.setProgress(50);
            }

            // Check Which handle gets touch.
            if ((float) GeometryUtils.distance(curTouchX, curTouchY, topHandle.x, topHandle.y) < touchRadius)
            {
                draggingTop = true;

                // refresh
                needsRefresh = true;
                // onDraw still draws the mask while a drag flag is set.
                showHandles = false;
                return true;

            } else if ((float) GeometryUtils.distance(curTouchX, curTouchY, bottomHandle.x, bottomHandle.y) < touchRadius)
            {
                draggingBottom = true;

                // refresh
                needsRefresh = true;
                showHandles = false;
                return true;
            }

            // Not consuming the press means the rest of this gesture is not delivered to this
            // view.
            return false;
        } else if (action == MotionEvent.ACTION_MOVE)
        {
            float limit;

            // Half the transparent margin left in workBitmap, in view pixels; e.g. work height
            // 1300, content 1000 and displayed height 650 give 150 × 0.5 = 75.
            limit = (workBitmap.getHeight() - currentRect.height()) / 2 * (1.f * imageBounds.height() / workBitmap.getHeight());
            if (draggingTop)
            {
                // Ignores moves into the margin above the content, below the bottom handle or
                // within minHandleGap of it; the handle stays where it was.
                if (curTouchY - imageBounds.top < limit ||
                        curTouchY >bottomHandle.y ||
                        Math.abs(curTouchY - bottomHandle.y) < minHandleGap)
                {
                    // stop drag
                    return true;
                }

                topHandle.y = (int) curTouchY;
                invalidate();
                return true;

            } else if (draggingBottom)
            {
                // Mirror of the top-handle rule, measured from the bottom of the displayed image.
                if (imageBounds.bottom - curTouchY  < limit ||
                        curTouchY < topHandle.y ||
                        Math.abs(curTouchY - topHandle.y) < minHandleGap)
                {
                    // stop drag
                    return true;
                }

                bottomHandle.y = (int) curTouchY;
                invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            draggingTop = false;
            draggingBottom = false;
            invalidate();
        }
        lastTouchX = curTouchX;
        lastTouchY = curTouchY;

        return true;
    }

    private void redraw()
    {
        // With nothing applied and no work bitmap yet, only sets up the source, which must already
        // be set.
        if (history.size() == 0 && workBitmap == null)
        {
            prepareSource(sourceBitmap);
            invalidate();
            return;
        }

        // Every redraw starts over from the source at baseRect and replays the segments, so undo
        // needs no stored images.
        currentRect = new RectF(baseRect);
        workCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        workCanvas.drawBitmap(sourceBitmap, 0, currentRect.top, bitmapPaint);

        if (showOriginal)
        {
            invalidate();
            return;
        }

        Rect TopRegion, midRegion, bottomRegion, midDrawRegion = new Rect();
        int currentLevel = 0;

        // Applies segments 0..historyIndex in order; each pass reads workBitmap and writes its
        // result back into it.
        for (Segment element : history)
        {
            if (currentLevel > historyIndex)
            {
                break;
            }

            // New total height over old, where only the middle band changes: content 150..1150 and
            // a segment 450..650 at scale 1.3 give (260 + 300 + 500) / 1000 = 1.06.
            float scaleYFactor = ((element.bottom - element.top) * 1.f * element.scale + (element.top - currentRect.top) +
                    (currentRect.bottom - element.bottom)) / currentRect.height();

            RectF draw = new RectF();
            Matrix tempMatrix = new Matrix();
            // Scaling about the center keeps the content centered with equal margins; the example
            // gives draw from 120 to 1180.
            tempMatrix.postTranslate(-currentRect.centerX(), -currentRect.centerY());
            tempMatrix.postScale(1.f, scaleYFactor);
            tempMatrix.postTranslate(currentRect.centerX(), currentRect.centerY());
            tempMatrix.mapRect(draw, currentRect);

            // 1.先将workBitmap里面的内容，按照原图的方式分成三部分, 并记录下三个矩形
            TopRegion = new Rect((int) currentRect.left, (int) currentRect.top, (int)currentRect.right, element.top);
            midRegion = new Rect((int) currentRect.left, element.top, (int)currentRect.right, element.bottom);
            bottomRegion = new Rect((int) currentRect.left, element.bottom, (int)currentRect.right, (int)currentRect.bottom);

            // 2.计算拉伸后的矩形
            Rect dstTopRegion = new Rect((int)draw.left, (int)draw.top, (int)draw.right, (int)draw.top + (element.top - (int)currentRect.top));
            int bottom = dstTopRegion.bottom + (int)((element.bottom - element.top)*1.f*element.scale);
            midDrawRegion = new Rect((int)draw.left, dstTopRegion.bottom, (int)draw.right, bottom);
            Rect dstBottomRegion = new Rect((int) draw.left, bottom, (int)draw.right, (int) draw.bottom);

            // 3.将三个矩形按照要求绘出来
            stepCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            stepCanvas.drawBitmap(workBitmap, TopRegion, dstTopRegion, bitmapPaint);
            stepCanvas.drawBitmap(workBitmap, midRegion, midDrawRegion, bitmapPaint);
            stepCanvas.drawBitmap(workBitmap, bottomRegion, dstBottomRegion, bitmapPaint);

            workCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            workCanvas.drawBitmap(stepBitmap, 0, 0, bitmapPaint);

            currentRect = draw;
            currentLevel++;
        }

        invalidate();

        // update handle positions
        final Rect finalMidDrawRegion = midDrawRegion;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                updateHandles(finalMidDrawRegion);
            }
        });
    }

    private void prepareSource(Bitmap source)
    {
        sourceBitmap = source;
        // Work bitmaps are 1.3 times the source height, room for the tallest result
        // hasInvalidSegment allows.
        maxStepHeight = (int)(source.getHeight() * 1.3f);
        minStepHeight = (int)(source.getHeight() * 0.70000005f);

        // The source sits centered: a 1000-row source gives maxStepHeight 1300, margin 150 and
        // baseRect rows 150..1150.
        int margin = (maxStepHeight - sourceBitmap.getHeight()) / 2;
        baseRect = new RectF(0, margin, sourceBitmap.getWidth(), sourceBitmap.getHeight() + margin);
        currentRect = new RectF(baseRect);

        // Both work bitmaps are created only when missing and are reused for later sources.
        if (stepBitmap == null)
        {
            stepBitmap = Bitmap.createBitmap(source.getWidth(), maxStepHeight, Bitmap.Config.ARGB_8888);
            stepCanvas = new Canvas(stepBitmap);
        }

        if (workBitmap == null)
        {
            workBitmap = Bitmap.createBitmap(source.getWidth(), maxStepHeight, Bitmap.Config.ARGB_8888);
            workCanvas = new Canvas(workBitmap);
        }
        // workBitmap 上下留出透明边距，原图画在中间
        workCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        workCanvas.drawBitmap(sourceBitmap, 0, margin, bitmapPaint);
    }

    @Override
    public void onMatrixChanged(RectF bounds)
    {
        imageBounds = bounds;
    }

    private void updateHandles(Rect region)
    {
        if (imageBounds == null)
        {
            return;
        }

        // An empty region means no segment is applied; falls back to the middle third of the
        // source rows.
        if (region.width() == 0 && region.height() == 0)
        {
            region = new Rect(
                    (int)baseRect.left,
                    (int)(baseRect.top + baseRect.height() / 3.f),
                    (int)baseRect.right,
                    (int)(baseRect.bottom - baseRect.height() / 3.f)
            );
        }

        RectF src = new RectF(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
        RectF dst = new RectF(imageBounds);

        Matrix fromSrcToDst = new Matrix();
        // Maps workBitmap coordinates into the displayed image, the reverse of the mapping in
        // onStartTrackingTouch.
        fromSrcToDst.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        RectF regionF = new RectF(region);
        fromSrcToDst.mapRect(regionF);

        // Both handles sit touchRadius left of the band's right edge, one on each horizontal
        // border.
        topHandle = new Point((int)regionF.right - touchRadius, (int)regionF.top);
        bottomHandle = new Point((int)regionF.right - touchRadius, (int)regionF.bottom);
        invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        showHandles = false;
        discardRedoSteps();
        this.seekBar = seekBar;

        // A new segment is recorded on first use or after a handle drag, undo or redo; otherwise
        // the same segment keeps its band and only its scale changes.
        if (needsRefresh || currentSegment == null)
        {
            needsRefresh = false;
            // first we should record current display segment.
            RectF wordRect = new RectF(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
            RectF displayRect = new RectF(imageBounds);

            // 由displayRect => WorkBitmap
            Matrix fromWordRectToDisplayRect = new Matrix();
            // Maps displayed view coordinates onto workBitmap, so handle y values become
            // workBitmap rows.
            fromWordRectToDisplayRect.setRectToRect(displayRect, wordRect, Matrix.ScaleToFit.CENTER);

            // 将显示区域映射到workBitmap上
            RectF curSegmentRectF = new RectF(imageBounds.left, topHandle.y, imageBounds.right, bottomHandle.y);
            fromWordRectToDisplayRect.mapRect(curSegmentRectF);
            // Starts at scale 1, so the band is unchanged until the bar moves.
            currentSegment = new Segment((int)curSegmentRectF.top, (int)curSegmentRectF.bottom, 1.f);
            if (!history.contains(currentSegment))
            {
                history.add(currentSegment);
            }
        }

        tracking = true;
        // Marks every remaining segment, including the one being adjusted, as applied.
        historyIndex = history.size() - 1;
        invalidate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        this.seekBar = seekBar;
        // Programmatic changes, such as the resets to 50 or the snap back below, only update the
        // remembered progress.
        if (!fromUser || currentSegment == null)
        {
            this.progress = progress;
            return;
        }

        float old = currentSegment.scale;
        // Maps progress 0..100 linearly onto scale 0.7..1.3, with 50 as 1; e.g. 75 gives 1 + 0.3 ×
        // 25 / 50 = 1.15.
        float newScale = 1.f + 0.3f * (progress - 50) / 50;
        currentSegment.setScale(newScale);
        // A scale that pushes any replayed height out of range is undone, and the bar returns to
        // the last accepted progress.
        if (hasInvalidSegment())
        {
            currentSegment.setScale(old);
            seekBar.setProgress(this.progress);
            return;
        }

        this.progress = progress;
        currentSegment.setScale(newScale);
        redraw();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        this.seekBar = seekBar;
        // showHandles stays false from onStartTrackingTouch, so the mask and lines now hide and
        // only the handle images remain.
        tracking = false;
        invalidate();
    }

    @Override
    public void setSourceBitmap(Bitmap bitmap)
    {
        prepareSource(bitmap);
        // The view shows workBitmap, so later redraws into it appear without setting the image
        // again.
        super.setImageBitmap(workBitmap);
        // Runs later on the UI thread; if imageBounds is still unknown then, updateHandles does
        // nothing.
        post(new Runnable()
        {
            @Override
            public void run()
            {

                Rect region = new Rect(
                        (int)baseRect.left,
                        (int)(baseRect.top + baseRect.height() / 3.f),
                        (int)baseRect.right,
                        (int)(baseRect.bottom - baseRect.height() / 3.f)
                );
                updateHandles(region);
            }
        });
    }

    @Override
    public Bitmap getResultBitmap()
    {
        if (sourceBitmap == null || workBitmap == null)
        {
            return null;
        }

        // Equal height means no net size change, so the crop is drawn back into sourceBitmap in
        // place, which needs it to be mutable.
        if (sourceBitmap.getHeight() == currentRect.height())
        {
            // 绘制到原图
            Canvas canvas = new Canvas(sourceBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            Rect desRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            Rect srcRect = new Rect((int) currentRect.left, (int) currentRect.top, (int)currentRect.right, (int)currentRect.bottom);
            canvas.drawBitmap(workBitmap, srcRect, desRect, bitmapPaint);
            return sourceBitmap;

        } else
        {
            // E.g. content rows 120..1180 give an output 1060 rows tall.
            Bitmap output = Bitmap.createBitmap((int)currentRect.width(), (int)currentRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Rect desRect = new Rect(0, 0, output.getWidth(), output.getHeight());
            Rect srcRect = new Rect((int) currentRect.left, (int) currentRect.top, (int)currentRect.right, (int)currentRect.bottom);
            canvas.drawBitmap(workBitmap, srcRect, desRect, bitmapPaint);
            return output;
        }
    }

    /**
     * Replays redraw's height arithmetic over every segment, ignoring historyIndex and without
     * drawing; true once any height leaves minStepHeight..maxStepHeight.
     */
    private boolean hasInvalidSegment()
    {
        RectF draw, curRegion = new RectF(baseRect);
        float scaleYFactor;

        for (LeggyAdjustView.Segment element : history)
        {
            scaleYFactor = ((element.bottom - element.top) * 1.f * element.scale + (element.top - curRegion.top) +
                    (curRegion.bottom - element.bottom)) / curRegion.height();

            draw = new RectF();
            Matrix tempMatrix = new Matrix();
            tempMatrix.postTranslate(-curRegion.centerX(), -curRegion.centerY());
            tempMatrix.postScale(1.f, scaleYFactor);
            tempMatrix.postTranslate(curRegion.centerX(), curRegion.centerY());
            tempMatrix.mapRect(draw, curRegion);
            curRegion = draw;

            // With a 1000-row source, a height of 1310 is rejected because workBitmap has only
            // 1300 rows.
            if (curRegion.height() < minStepHeight || curRegion.height() > maxStepHeight)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Handle points start at x 0 until updateHandles places them.
        if (topHandle.x <= 0 || bottomHandle.x <= 0)
        {
            return;
        }

        // The band is tinted and outlined only while dragging, while tracking the bar, or before
        // the first drag hides it.
        if (draggingTop || draggingBottom || tracking || showHandles)
        {
            // 绘制选中区域遮罩
            canvas.save();
            canvas.clipRect(
                    imageBounds.left,
                    topHandle.y,
                    imageBounds.right,
                    bottomHandle.y
            );
            canvas.drawColor(0x4dff6671);
            canvas.restore();

            // Lines run from lineInset to touchRadius short of the view's right edge, centered on
            // each handle's y.
            lineRect.set(lineInset, topHandle.y - lineWidth / 2, getWidth() - touchRadius, topHandle.y + lineWidth / 2);
            canvas.drawRect(lineRect, linePaint);

            lineRect.set(lineInset, bottomHandle.y - lineWidth / 2, getWidth() - touchRadius, bottomHandle.y + lineWidth / 2);
            canvas.drawRect(lineRect, linePaint);
        }

        // Now draw handles (circle button)
        int xOff = handleBitmap.getWidth() / 2;
        int yOff = handleBitmap.getHeight() / 2;
        canvas.drawBitmap(handleBitmap, topHandle.x - xOff, topHandle.y - yOff, linePaint);
        canvas.drawBitmap(handleBitmap, bottomHandle.x - xOff, bottomHandle.y - yOff, linePaint);
    }
}
