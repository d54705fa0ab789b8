package com.library.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.util.ImageViewUtil;

import com.library.cropper.cropwindow.edge.Edge;

/**
 * The served com.edmodo.cropper CropImageView (image, crop window, ratios, getCroppedImage) with a
 * hook to dim what lies outside the image: drawOverlay paints with overlayPaint beneath the image
 * and the crop window, in this view's pixels (Edge coordinates are this view's too).
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {
    /**
     * Set up as a fill in the constructor; drawOverlay overrides paint with it.
     */
    protected Paint overlayPaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        overlayPaint.setColor(0xB0000000);
        overlayPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The crop window lives in the overlay child, which the padding moves.
        View overlay = getChildAt(getChildCount() - 1);
        // Edge adds this offset to the library's coordinates, so it must be set after
        // super.onLayout has placed the children.
        Edge.setOrigin(overlay.getLeft(), overlay.getTop());
        // The library fits the crop window to the image in the whole view; inside a padding the
        // image shows smaller, so the window is fitted again to the image as it shows.
        View image = getChildAt(0);
        // Only a bitmap drawable can be fitted again; any other drawable keeps the library's fit.
        if (image instanceof ImageView && ((ImageView) image).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
            ((CropOverlayView) overlay).setBitmapRect(ImageViewUtil.getBitmapRectCenterInside(bitmap, image));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children, so the image and the crop window paint over it.
        drawOverlay(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Empty here; override it to paint with overlayPaint in this view's pixels.
     */
    protected void drawOverlay(Canvas canvas) {
    }
}
