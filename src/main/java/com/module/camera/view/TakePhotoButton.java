/*
 * Draws the main shutter button as one stroked circle in a view that is forced square. onMeasure
 * makes the height follow the width, onSizeChanged derives the centre and radius, and onDraw
 * strokes the circle. Theme 2 selects the light colour and any other theme the dark one, through
 * setColor, which takes a colour resource id. Rotation requests are ignored.
 */
package com.module.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;

public class TakePhotoButton extends ControlPanelImgView {//相机按钮
    public static final int defaultColor = Color.parseColor("#333333");
    private int color3 = defaultColor;
    private int strokeWidth = DimenUtils.dp2px(7);
    private Paint paint;
    private int radius;
    private int centerX;
    private int centerY;

    public TakePhotoButton(Context context) {
        this(context, null);
    }

    public TakePhotoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakePhotoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        switchToNextMode();
    }

    private void switchToNextMode() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color3);
    }

    @Override
    public void setColor(int colorRes) {
        paint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    @Override
    public void setRotationWithAnimation(int rotation) {//不需要旋转
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the measured height always follows the
        // width and the view stays square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A full stroke width is subtracted on each side, so the stroke's outer edge sits half a
        // stroke inside the view. For example, w=200 and a 14 px stroke give radius 86, so the
        // outer edge lies 93 px from the centre.
        radius = (w - (strokeWidth * 2)) / 2;
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    public void onThemeChanged(int theme) {
        int color = theme == 2 ? R.color.panel_item_light : R.color.panel_item_dark;
        setColor(color);
    }
}
