/*
 * Shows the view's bitmap clipped to the shape of the album button drawable. On each draw it opens
 * an offscreen layer, paints the overlay drawable across the view's full bounds, then draws the
 * bitmap with SRC_IN compositing, so the bitmap appears only where the overlay left pixels.
 */
package com.module.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import camera.photo.beauty.editor.R;

public class AlbumImageView extends ControlPanelImgView {
    private Xfermode xfermode;
    private Drawable overlayDrawable;
    private Paint paint;

    public AlbumImageView(Context context) {
        this(context, null);
    }

    public AlbumImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
        // is masked by whatever the overlay painted first.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override public void onThemeChanged(int mode) {

    }

    @Override protected void onDraw(Canvas canvas) {
        // paint doubles as the first-draw flag, so the overlay drawable and the paint are created
        // together once, on the first onDraw.
        if (paint == null) {
            overlayDrawable = getResources().getDrawable(R.drawable.bg_album_btn);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(xfermode);
        }

        // Only BitmapDrawable content is drawn; for any other drawable nothing is painted, since
        // super.onDraw is never called.
        if (getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            // The separate layer makes SRC_IN combine with the overlay alone, not with whatever is
            // already on the canvas behind this view.
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            overlayDrawable.setBounds(0, 0, getWidth(), getHeight());
            overlayDrawable.draw(canvas);
            // The bitmap is drawn at the origin at its own pixel size, not scaled to the view.
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restoreToCount(save);
        }
    }
}
