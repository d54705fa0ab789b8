/*
 * Draws a progress bar with semicircular ends and a centred label, and sizes itself to fit the
 * label plus padding. Most setters only store a value and invalidate. setCurrentText also asks for
 * a new layout, since the measured width follows the text. Each onDraw lays down the bar, a
 * clipped overlay, the border and the label in that order, so later layers cover earlier ones.
 */
package com.library.progressroundbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.library.utils.DimenUtils;

/**
 * A round-ended button that shows a download. Its border is drawn in the background colour. In
 * state 1 (downloading) the part done is filled with the background colour and the rest with the
 * second colour, and the text turns to the cover colour over the part done. In every other state the
 * whole bar is the second colour and the text the text colour. The progress runs from 0 to 100.
 */
public class AnimDownloadProgressButton extends View {
    /**
     * The only state value the drawing checks; any other value draws the bar without progress.
     */
    private static final int STATE_DOWNLOADING = 1;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float borderWidth;

    private int backgroundColor;
    private int backgroundSecondColor;
    private int textColor;
    private int textCoverColor;
    private int state;
    private float progress;
    private CharSequence currentText = "";

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the standard android:textSize attribute at index 0, falling back to 14sp.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize});
        textPaint.setTextSize(a.getDimension(0, DimenUtils.sp2px(context, 14)));
        a.recycle();
        // The stroke is 1dp wide; onDraw insets the bar by half of it so the whole border stays
        // inside the view.
        borderWidth = DimenUtils.dp2px(context, 1);
        barPaint.setStrokeWidth(borderWidth);
    }

    public void setProgressBtnBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setProgressBtnBackgroundSecondColor(int color) {
        backgroundSecondColor = color;
        invalidate();
    }

    public void setTextCoverColor(int color) {
        textCoverColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        currentText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The desired size is the label's width and font height plus padding; resolveSize then
        // honours the parent's exact or at-most limits.
        int width = (int) Math.ceil(textPaint.measureText(currentText.toString())) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = borderWidth / 2;
        bar.set(half, half, getWidth() - half, getHeight() - half);
        float radius = bar.height() / 2;
        // The x where the done part ends. Progress is not clamped, so values above 100 reach past
        // the bar and cover all of it. E.g. width 200 and border 2: the bar spans 1 to 199, and
        // progress 50 gives 1 + 198 * 50 / 100 = 100.
        float doneRight = bar.left + bar.width() * progress / 100;

        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(backgroundSecondColor);
        canvas.drawRoundRect(bar, radius, radius, barPaint);
        if (state == STATE_DOWNLOADING) {
            // The full rounded bar is drawn again but only the part left of doneRight shows, so
            // the done part keeps the round left end.
            canvas.save();
            canvas.clipRect(0, 0, doneRight, getHeight());
            barPaint.setColor(backgroundColor);
            canvas.drawRoundRect(bar, radius, radius, barPaint);
            canvas.restore();
        }
        // The border is drawn last among the bar layers so neither fill covers it.
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(backgroundColor);
        canvas.drawRoundRect(bar, radius, radius, barPaint);

        String text = currentText.toString();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float x = (getWidth() - textPaint.measureText(text)) / 2;
        // Centres the glyphs vertically; ascent is negative, so with height 40, ascent -28 and
        // descent 8 the baseline lands at 20 + 10 = 30.
        float y = getHeight() / 2f - (fm.descent + fm.ascent) / 2;
        textPaint.setColor(textColor);
        canvas.drawText(text, x, y, textPaint);
        // Redraws the same label over the done part in the cover colour, so a letter can change
        // colour partway through at the progress edge.
        if (state == STATE_DOWNLOADING) {
            canvas.save();
            canvas.clipRect(0, 0, doneRight, getHeight());
            textPaint.setColor(textCoverColor);
            canvas.drawText(text, x, y, textPaint);
            canvas.restore();
        }
    }
}
