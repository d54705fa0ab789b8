/*
 * Draws a small shutter button as a rounded-rectangle outline with a camera icon centred inside,
 * and recolours both together. onSizeChanged works out the icon bounds and the outline rectangle
 * once per size, and onDraw only uses them. onThemeChanged maps theme 2 to the light colour and
 * any other value to the dark colour, going through setColor. setRotationWithAnimation is
 * overridden to do nothing, so this button never rotates.
 */
package com.module.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;

import unnamed.DrawableTinter;

/**
 * 说明：圆角相机按钮
 */
public class SmallTakePhotoButton extends ControlPanelImgView {

    public static final int defaultColor = Color.parseColor("#333333");
    /**
     * This is only the starting stroke colour; later colours go straight into the paint.
     */
    private int color2 = defaultColor;//主题颜色
    private int strokeWidth = DimenUtils.dp2px(4);//按钮描边线粗细
    private Paint strokePaint;//画笔
    private RectF roundRect = new RectF();
    private final Rect iconBounds = new Rect();
    private Drawable icon = getResources().getDrawable(R.drawable.icon_take_photo_camera);
    private int cornerRadius = DimenUtils.dp2px(20);//圆角的弧度


    public SmallTakePhotoButton(Context context) {
        this(context, null);
    }

    public SmallTakePhotoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallTakePhotoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run in the constructor, because setColor and onDraw both use strokePaint without a
        // null check.
        switchToNextMode();
    }

    /**
     * 设置画笔的信息
     */
    private void switchToNextMode() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color2);
    }

    @Override
    public void setColor(int colorRes) {
        // colorRes is a colour resource id that is resolved here, not an ARGB value; passing a raw
        // colour would fail the resource lookup.
        strokePaint.setColor(getResources().getColor(colorRes));
        DrawableTinter.tint(icon, getResources().getColor(colorRes));
        invalidate();
    }

    @Override
    public void setRotationWithAnimation(int rotation) {//不需要旋转
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int centerX = w / 2;
        int centerY = h / 2;
        int dw = icon.getIntrinsicWidth();
        int dh = icon.getIntrinsicHeight();
        int halfDw = dw / 2;
        int halfDh = dh / 2;
        // The icon keeps its intrinsic size and is centred. For example, a 48x48 icon in a 120x80
        // view gets bounds (36,16,84,64).
        iconBounds.set(centerX - halfDw, centerY - halfDh, centerX + halfDw, centerY + halfDh);
        // The stroke is drawn centred on the path, so insetting by half the stroke keeps it inside
        // the view. With an 8 px stroke, the rectangle runs from 4 to w-4.
        int right = w - (strokeWidth / 2);
        int bottom = h - (strokeWidth / 2);
        roundRect.set(strokeWidth / 2, strokeWidth / 2, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, strokePaint);
        icon.setBounds(iconBounds);
        icon.draw(canvas);
    }

    @Override
    public void onThemeChanged(int theme) {
        int color = theme == 2 ? R.color.panel_item_light : R.color.panel_item_dark;
        setColor(color);
    }
}
