/*
 * Draws a horizontal dial of evenly spaced ticks and lets the user drag or fling it under a fixed
 * centre indicator to pick a value. Tick objects are created in the constructor, but their values
 * and x positions are set only in onSizeChanged, after onMeasure has stored the view size. Touch
 * moves, Scroller fling frames from computeScroll and setCurrentValue all change the shared
 * scrollOffset. Each change then goes through updateValue or snapToGradation, which recompute
 * selectedValue and currentValue, notify the listener and redraw. onDraw shifts every tick left by
 * scrollOffset, fades it by its distance from selectedValue, and then paints the indicator line
 * and arrow.
 */
package com.module.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import camera.photo.beauty.editor.R;

import java.util.ArrayList;
import java.util.List;

public class RotateRuleView extends View {

    private int viewHeight;
    private int viewWidth;
    private int centerX;
    private int centerY;
    /**
     * Holds one Tick per integer from minDialValue to maxDialValue; with the defaults -50..50 that
     * is 101 ticks.
     */
    List<Tick> ticks = new ArrayList<>();

    private TextPaint textPaint;
    private Paint linePaint;
    private float longGradationLen;
    private float shortGradationLen;
    private float longLineWidth;
    private float shortLineWidth;
    private float textSize;
    private int indicatorLineColor;//指示器颜色
    private float indicatorLineWidth;//指示器线宽
    private float indicatorLineLen;//指示器长度
    private int maxDialValue;
    private int minDialValue;
    /**
     * Scroll limits in dial units, narrower than the dial itself by default (-45..45 inside
     * -50..50), so a few ticks stay visible past each end; onSizeChanged converts them to the
     * pixel offsets minScrollX and maxScrollX.
     */
    private int maxScrollValue;
    private int minScrollValue;
    private float gradationGap;
    private float minScrollX;
    private float maxScrollX;
    private boolean fitToGradation;//吸附到最近的刻度
    /**
     * Computed as scrollOffset / gradationGap, so it is fractional while dragging (offset 23 with
     * a 10px gap gives 2.3); snapping makes it a whole number.
     */
    private float currentValue;
    /**
     * Integer value of the tick drawn closest to the centre; Tick.draw uses it for fading.
     */
    private int selectedValue;
    private ValueChangedListener valueChangedListener;
    private int gradationColor;//刻度颜色
    private int textColor;
    /**
     * Pixel shift of the dial; each tick is drawn at x - scrollOffset, so a positive offset brings
     * higher values to the centre.
     */
    private float scrollOffset;

    private int lastX;
    private int lastY;
    private int downX;
    private boolean isDragging;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private Path indicatorPath = new Path();
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * After initTicks this points at the last tick created; snapToGradation replaces it with the
     * tick nearest the centre.
     */
    Tick selectedTick;


    public interface ValueChangedListener {
        void onValueChanged(float value);
    }

    public RotateRuleView(Context context) {
        this(context, null);
    }

    public RotateRuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();

        initPaints(context);
        initTicks();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by position within R.styleable.RotateRuleView, each with a dp or sp
        // fallback; the long tick length and width default to twice the short ones, so they follow
        // custom short sizes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateRuleView);
        gradationColor = a.getColor(2, Color.LTGRAY);
        shortLineWidth = a.getDimension(14, dpToPx(7));
        shortGradationLen = a.getDimension(13, dpToPx(16));
        longGradationLen = a.getDimension(7, shortGradationLen * 2);
        longLineWidth = a.getDimension(8, shortLineWidth * 2);
        textColor = a.getColor(15, Color.BLACK);
        textSize = a.getDimension(16, spToPx(14));
        indicatorLineColor = a.getColor(4, Color.parseColor("#48b975"));
        indicatorLineWidth = a.getDimension(6, dpToPx(3));
        indicatorLineLen = a.getDimension(5, dpToPx(35));
        minScrollValue = a.getInt(12, -45);
        maxScrollValue = a.getInt(10, 45);
        minDialValue = a.getInt(11, -50);
        maxDialValue = a.getInt(9, 50);
        currentValue = a.getFloat(0, 0);
        gradationGap = a.getDimension(3, dpToPx(10));
        // The field's own initial value is false, so snapping stays off unless the attribute
        // enables it.
        fitToGradation = a.getBoolean(1, fitToGradation);
        // The TypedArray must be recycled once read, and nothing uses it afterwards.
        a.recycle();
    }

    private void initPaints(Context context) {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(shortLineWidth);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        scroller = new Scroller(context);
    }

    /**
     * Creates max - min + 1 empty ticks; their value, label and position are filled in by
     * onSizeChanged.
     */
    private void initTicks() {
        ticks.clear();
        for (int i = 0; i < (maxDialValue - minDialValue + 1); i++) {
            Tick tick = new Tick();
            ticks.add(tick);
            selectedTick = tick;
        }
    }

    /**
     * postInvalidate schedules a redraw and may also be called off the UI thread.
     */
    public void setGradationColor(int gradationColor) {
        this.gradationColor = gradationColor;
        postInvalidate();
    }

    /**
     * Each setter that calls updateValue re-clamps scrollOffset, recomputes the nearest tick and
     * currentValue, notifies the listener and redraws.
     */
    public void setGradationGap(float gradationGap) {
        this.gradationGap = gradationGap;
        updateValue();
    }

    public void setIndicatorLineColor(int indicatorLineColor) {
        this.indicatorLineColor = indicatorLineColor;
        updateValue();
    }

    public void setIndicatorLineLen(float indicatorLineLen) {
        this.indicatorLineLen = indicatorLineLen;
        updateValue();
    }

    public void setIndicatorLineWidth(float indicatorLineWidth) {
        this.indicatorLineWidth = indicatorLineWidth;
        updateValue();
    }

    public void setLongGradationLen(float longGradationLen) {
        this.longGradationLen = longGradationLen;
        updateValue();
    }

    public void setLongLineWidth(float longLineWidth) {
        this.longLineWidth = longLineWidth;
        updateValue();
    }

    public void setMaxDialValue(int maxDialValue) {
        this.maxDialValue = maxDialValue;
        updateValue();
    }

    public void setMaxScolleValue(int maxScrollValue) {
        this.maxScrollValue = maxScrollValue;
        updateValue();
    }

    /**
     * Turning snapping on moves the dial to the nearest tick at once; turning it off only redraws.
     */
    public void setFitToGradation(boolean fitToGradation) {
        this.fitToGradation = fitToGradation;
        snapToGradation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the size stored by onMeasure minus padding; a width of 1080 with no padding gives
        // centerX 540.
        centerX = (viewWidth - getPaddingLeft() - getPaddingRight()) / 2;
        centerY = (viewHeight - getPaddingTop() - getPaddingBottom()) / 2;
        for (int i = 0; i < ticks.size(); i++) {
            Tick tick = ticks.get(i);
            // The major and label choice is made by list index, not by value: every 5th tick is
            // long and every 10th is labelled. With a minimum of -50, index 0 is -50 (labelled)
            // and index 5 is -45 (long, no label).
            tick.value = minDialValue + i;
            if (i % 5 == 0) {
                tick.isMajor = true;
                if (i % 10 == 0) {
                    tick.label = tick.value + "";
                } else {
                    tick.label = "";
                }
            } else {
                tick.isMajor = false;
                tick.label = "";
            }

            tick.x = centerX;
            tick.y = centerY;

            // Places the tick at centerX + value * gap, truncated to int; with a 10px gap, value
            // -3 lands at centerX - 30.
            if (tick.value != 0) {
                boolean isLess = tick.value < 0 ? true : false;
                int absIndex = Math.abs(tick.value);
                tick.x += (int) ((isLess ? -1 : 1) * absIndex * gradationGap);
            }
            // Stores the scroll limits as offsets from the centre; minScrollValue -45 with a 10px
            // gap gives minScrollX -450.
            if (minScrollValue == tick.value)
                minScrollX = tick.x - centerX;
            if (maxScrollValue == tick.value)
                maxScrollX = tick.x - centerX;
        }

        indicatorPath.reset();
        // Builds a triangle whose tip sits indicatorLineWidth below the indicator line and whose
        // base is arrowHeight lower still. Math.atan(60) is about 1.554, so the half-width is
        // about 0.64 times arrowHeight.
        float arrowHeight = 2.5f * indicatorLineWidth;
        indicatorPath.moveTo(centerX, centerY + indicatorLineWidth + indicatorLineLen / 2);
        indicatorPath.lineTo(centerX - (float) (arrowHeight / Math.atan(60)), centerY + indicatorLineWidth + indicatorLineLen / 2 + arrowHeight);
        indicatorPath.lineTo(centerX + (float) (arrowHeight / Math.atan(60)), centerY + indicatorLineWidth + indicatorLineLen / 2 + arrowHeight);
        indicatorPath.close();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = measureSize(true, widthMeasureSpec);
        viewHeight = measureSize(false, heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * With wrap_content (AT_MOST), width takes all the space offered while height is capped at
     * 56dp; for EXACTLY and UNSPECIFIED modes the spec size is returned unchanged.
     */
    private int measureSize(boolean isWidth, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            if (isWidth) {
                return size;
            } else {
                return Math.min(size, dpToPx(56));
            }
        } else {
            return size;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int xPosition = (int) event.getX();
        int yPosition = (int) event.getY();

        // The tracker is obtained on first touch and then reused, and every event is added so the
        // fling velocity covers the whole gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running fling so that a new touch catches the dial where it is.
                scroller.forceFinished(true);
                downX = xPosition;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is measured from the previous event, because lastX is updated after every
                // action, even while the move is not yet a drag.
                int dx = xPosition - lastX;
                if (!isDragging) {
                    int dy = yPosition - lastY;
                    // A drag starts only when the movement is at least as horizontal as vertical
                    // and the finger has travelled touchSlop from the down point; until then moves
                    // are ignored.
                    if (Math.abs(dx) >= Math.abs(dy) && Math.abs(xPosition - downX) >= touchSlop) {
                        isDragging = true;
                    } else {
                        break;
                    }
                }
                // Moving the finger right decreases the offset; dx = +12 gives offset -12,
                // bringing lower values toward the centre.
                scrollOffset += -dx;
                updateValue();
                break;

            case MotionEvent.ACTION_UP:

                // Velocity is in pixels per second, capped at the system maximum. The fling uses
                // the negated velocity so it moves the dial the same way a drag does;
                // computeScroll then plays it frame by frame.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                if (Math.abs(velocityX) >= minFlingVelocity) {
                    scroller.fling((int) scrollOffset, 0, -velocityX, 0,
                            (int) minScrollX - centerX,
                            (int) maxScrollX + centerX,
                            0, 0);
                    invalidate();
                } else {
                    snapToGradation();
                }
                break;
        }

        lastX = xPosition;
        lastY = yPosition;

        return true;
    }

    private void updateValue() {
        scrollOffset = Math.max(scrollOffset, minScrollX);
        scrollOffset = Math.min(scrollOffset, maxScrollX);

        // Picks the tick whose drawn x is closest to centerX; the strict comparison keeps the
        // earlier tick on a tie. With offset 23 and a 10px gap, value 2 draws at centerX - 3 and
        // wins.
        Tick temp = ticks.get(0);
        for (Tick tick : ticks) {
            if (Math.abs(temp.getDistance() - centerX) > Math.abs(tick.getDistance() - centerX)) {
                temp = tick;
            }
        }

        selectedValue = temp.value;

        currentValue = scrollOffset / gradationGap;

        if (valueChangedListener != null)
            valueChangedListener.onValueChanged(currentValue);

        invalidate();
    }

    @Override
    public void computeScroll() {
        // Runs during drawing. While the scroller is active, each frame feeds its x into
        // updateValue, whose invalidate requests the next frame; at the final x the dial snaps
        // instead.
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() != scroller.getFinalX()) {
                scrollOffset = scroller.getCurrX();
                updateValue();
            } else {
                snapToGradation();
            }
        }
    }

    private void snapToGradation() {

        if (fitToGradation) {
            scrollOffset = Math.max(scrollOffset, minScrollX);
            scrollOffset = Math.min(scrollOffset, maxScrollX);

            // Each step keeps whichever of selectedTick and the current tick is closer to the
            // centre, preferring selectedTick on a tie, so after the loop it holds the nearest
            // tick.
            for (Tick tick : ticks) {
                if (Math.abs(selectedTick.getDistance() - centerX) <= Math.abs(tick.getDistance() - centerX)) {
                    tick = selectedTick;
                }
                selectedTick = tick;
            }

            selectedValue = selectedTick.value;
            // Sets the offset so the chosen tick draws exactly at centerX, making currentValue a
            // whole number.
            scrollOffset = selectedTick.x - centerX;

            currentValue = selectedValue;
            if (valueChangedListener != null)
                valueChangedListener.onValueChanged(currentValue);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawTicks(canvas);
        drawIndicator(canvas);
    }

    private void drawTicks(Canvas canvas) {
        for (Tick tick : ticks) {
            tick.draw(canvas, linePaint);
        }
    }

    private void drawIndicator(Canvas canvas) {
        // Ticks leave linePaint with their colour, fade and width, so the indicator sets its own
        // before drawing.
        linePaint.setAlpha(255);
        linePaint.setColor(indicatorLineColor);
        linePaint.setStrokeWidth(indicatorLineWidth);
        canvas.drawLine(centerX, centerY - indicatorLineLen / 2,
                centerX, centerY + indicatorLineLen / 2, linePaint);
        canvas.drawPath(indicatorPath, linePaint);
    }

    private class Tick {
        boolean isMajor;
        String label;
        int value;
        int x;
        int y;

        /**
         * drawTicks passes linePaint as paint, so the drawLine call below uses the same object the
         * alpha and width were set on.
         */
        void draw(Canvas canvas, Paint paint) {

            // 距选中刻度超过5个开始渐隐，超过14个不绘制
            int lessOffsetIndex = Math.abs(selectedValue - value);
            paint.setColor(gradationColor);
            if (lessOffsetIndex <= 5) {
                paint.setAlpha(255);
            } else if (lessOffsetIndex <= 14) {
                // Fades from full opacity toward 10: a distance of 8 gives 10 + 245 * 0.7 = 181,
                // and 14 gives 34; ticks further away are skipped.
                paint.setAlpha((int) (10 + 245 * (1 - (lessOffsetIndex - 5) * 1.0f / 10)));
            } else {
                return;
            }

            if (isMajor) {
                paint.setStrokeWidth(longLineWidth);

            } else {
                paint.setStrokeWidth(shortLineWidth);
            }
            float gLen = isMajor ? longGradationLen : shortGradationLen;
            canvas.drawLine(x - scrollOffset, y - gLen / 2, x - scrollOffset, y + gLen / 2, linePaint);
            if (isMajor && value % 10 == 0) {
                // An int value printed as a float reads like "-20.0", and the trimming below turns
                // it into "-20".
                String res = Float.toString(value);

                //当字符串以".0"结尾时，去掉小数点及之后的字符.0
                if (res.endsWith(".0")) {
                    int endIndex = res.length() - 2;
                    res = res.substring(0, endIndex);
                }

                textPaint.setAlpha(paint.getAlpha());

                float strWidth = textPaint.measureText(res);
                // Centres the label over the tick, with its baseline 5dp above the top of a long
                // tick.
                canvas.drawText(res, x - scrollOffset - strWidth * 0.5f, centerY - longGradationLen / 2 - dpToPx(5), textPaint);
            }
        }

        /**
         * Returns the tick's on-screen x after the scroll shift.
         */
        public float getDistance() {
            return x - scrollOffset;
        }
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setCurrentValue(float currentValue) {
        // Clamps the request to the scroll range, not the wider dial range.
        if (currentValue < minScrollValue) currentValue = minScrollValue;
        if (currentValue > maxScrollValue) currentValue = maxScrollValue;
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        int distance = (int) (currentValue * gradationGap - scrollOffset);
        // The duration scales with distance in integer math; with a 10px gap, offset 0, target 9
        // and a range of 90, distance is 90 and duration 2000 ms.
        int duration = 2000 * distance / (maxScrollValue - minScrollValue);
        scroller.startScroll((int) scrollOffset, 0, distance, duration);
        postInvalidate();
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setOnValueChangedListener(ValueChangedListener l) {
        this.valueChangedListener = l;
    }
}
