/*
 * Draws one filter thumbnail. Position 0 is the original: a circle in the original mask color with
 * a selected or off icon, and no image. Other positions draw their image, plus a colored circle
 * when selected and a centred seek-bar icon when selected and the filter is an IAdjustFilter.
 * setFilter sets this state, onSizeChanged caches the centre and radius, and onDraw paints from
 * both.
 */
package com.module.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import camera.photo.beauty.editor.R;

import com.library.gpuimage.IAdjustFilter;

import unnamed.FilterItem;

/**
 * 滤镜图标
 */

public class FilterImageView extends AppCompatImageView {

    /**
     * Selected items cycle through these colors by position modulo 5, so position 7 uses index 2.
     */
    private static final int[] filterMaskColors = {//滤镜背景的颜色
            R.color.filter_mask_color1,
            R.color.filter_mask_color2,
            R.color.filter_mask_color3,
            R.color.filter_mask_color4,
            R.color.filter_mask_color5
    };

    private Paint paint;

    /**
     * onDraw tests this field, not the paint, to decide whether to draw the circle. A value of 0
     * means no circle.
     */
    private int foregroundColor = 0;//滤镜背景的颜色值

    private int centerX;//view的中心坐标
    private int centerY;//view的中心坐标
    private int radius;

    private final Rect rect = new Rect();

    private boolean showOriginal;//是否显示原图
    private boolean showSeekBar;
    private int width;//view的宽度
    private int height;//view的高度
    private Drawable defaultDrawable;//默认的图片

    public FilterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public FilterImageView(Context context) {
        this(context, null);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(foregroundColor);
    }

    private void setForegroundColor(int res) {
        foregroundColor = getResources().getColor(res);
        paint.setColor(foregroundColor);
    }

    public void setFilter(FilterItem filterItem, int position) {
        if (position == 0) {
            showOriginal = true;
            setForegroundColor(R.color.filter_mask_original);
            setDefaultDrawable(filterItem.selected);
        } else {
            showOriginal = false;
            // The seek-bar icon appears only on the selected item, and only when its filter
            // implements IAdjustFilter.
            showSeekBar = filterItem.selected && (filterItem.filter instanceof IAdjustFilter);
            if (filterItem.selected) {
                setForegroundColor(filterMaskColors[position % filterMaskColors.length]);
            } else {
                paint.setColor(0);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the view is measured square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * 获取当前View的宽和高
     * @param w 宽
     * @param h 高
     * @param oldw 上一次的宽
     * @param oldh 上一次的高
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;

        centerX = w / 2;
        centerY = h / 2;
        // On the square view both halves are equal, so the circle fills the whole view.
        radius = Math.max(centerX, centerY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This branch returns before super.onDraw, so the original tile shows only the circle and
        // icon, never the image.
        if (showOriginal) { // 是否设置原图
            drawDefaultCircle(canvas);
            return;
        }
        super.onDraw(canvas);
        if (foregroundColor != 0) {
            //绘制一个圆形背景颜色
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        if (showSeekBar) {
            //绘制滑条
            drawSeekBar(canvas);
        }
    }

    /**
     * 绘制滑条
     * @param canvas
     */
    private void drawSeekBar(Canvas canvas) {
        //绘制滑条图标
        Drawable seekDrawable = getResources().getDrawable(R.drawable.icon_filter_seek_bar);
        int halfW = seekDrawable.getIntrinsicWidth() / 2;//拿到图片原始宽度，然后取一半宽度
        // The rect is a square built from the icon's intrinsic width around the view centre, so
        // the icon's height is not used.
        rect.set(centerX - halfW, centerY - halfW, centerX + halfW, centerY + halfW);
        seekDrawable.setBounds(rect);
        seekDrawable.draw(canvas);
    }

    // 设置默认图标
    private void setDefaultDrawable(boolean selected) {
        this.defaultDrawable = selected ? getResources().getDrawable(R.drawable.icon_filter_default_selected) : getResources().getDrawable(R.drawable.icon_filter_default_off);
    }

    private void drawDefaultCircle(Canvas canvas) {//绘制原图图标
        // The default icon stays null until setFilter has been called with position 0, and until
        // then nothing is drawn.
        if (defaultDrawable == null) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, paint);
        int halfW = defaultDrawable.getIntrinsicWidth() / 2;
        rect.set(centerX - halfW, centerY - halfW, centerX + halfW, centerY + halfW);
        defaultDrawable.setBounds(rect);
        defaultDrawable.draw(canvas);
    }
}
