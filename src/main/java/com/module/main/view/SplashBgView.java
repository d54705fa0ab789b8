/*
 * Draws a fixed splash bitmap, decoded once in the constructor, so that it covers the view,
 * anchored to the bottom edge and centred horizontally. onLayout computes the destination
 * rectangle imageRect, and onDraw stretches the whole bitmap into it.
 */
package com.module.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import camera.photo.beauty.editor.R;

public class SplashBgView extends View {
    private Bitmap bgBitmap;
    private Matrix matrix;
    private RectF imageRect;
    private RectF viewRect;

    public SplashBgView(Context context) {
        this(context, null);
    }

    public SplashBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        imageRect = new RectF();
        viewRect = new RectF();
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_start);
        imageRect.set(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        viewRect.set(0, 0, width, height);

        // imageRect is reset to the bitmap size on each layout, because mapRect overwrote it
        // during the previous pass.
        imageRect.set(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
        matrix.reset();
        float scale = 1;
        float scaleX = 0;
        float scaleY = 0;
        // The bitmap is only ever scaled up, since scale starts at 1. For example, a 720x1280
        // bitmap in a 1080x2400 view gives scaleX 1.5 and scaleY 1.875, so the scale is 1.875 and
        // the image becomes 1350x2400.
        if (imageRect.width() < viewRect.width()) {
            scaleX = 1.f * viewRect.width() / imageRect.width();
        }
        if (imageRect.height() < viewRect.height()) {
            scaleY = 1.f * viewRect.height() / imageRect.height();
        }
        scale = Math.max(scale, scaleX);
        scale = Math.max(scale, scaleY);

        matrix.postScale(scale, scale);
        matrix.mapRect(imageRect);

        // An image taller than the view is shifted up so that its bottom edge meets the view's
        // bottom and the top is cropped. For example, a bottom of 2000 in a 1920-high view moves
        // it up by 80.
        if (imageRect.bottom > viewRect.height()) {
            imageRect.offset(0, -(imageRect.bottom - viewRect.height()));
        }

        if (imageRect.right > viewRect.width()) {
            // Half the horizontal overflow is removed, which centres the image. In the 1350-wide
            // example, the overflow is 270, so the image shifts left by 135.
            imageRect.offset(-(imageRect.right - viewRect.width()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null source rectangle draws the entire bitmap into imageRect.
        canvas.drawBitmap(bgBitmap, null, imageRect, null);
    }
}
