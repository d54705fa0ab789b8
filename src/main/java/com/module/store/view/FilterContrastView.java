package com.module.store.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Before and after of a filter: the source picture on the left half, the filtered picture on the
 * right half, split by a white line. Until both pictures are there it shows what it has.
 */
public class FilterContrastView extends ImageView {

    private Bitmap srcBitmap;
    private Bitmap dstBitmap;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix dstMatrix = new Matrix();

    public FilterContrastView(Context context) {
        this(context, null);
    }

    public FilterContrastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public void setSrcBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        // The source becomes the ImageView drawable, so the image matrix used for the right half
        // follows it.
        setImageBitmap(bitmap);
    }

    public void setDstBitmap(Bitmap bitmap) {
        dstBitmap = bitmap;
        // Without a source the filtered picture is shown alone; a later setSrcBitmap replaces it
        // as the drawable.
        if (srcBitmap == null) {
            setImageBitmap(bitmap);
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (srcBitmap == null || dstBitmap == null) {
            super.onDraw(canvas);
            return;
        }
        int split = getWidth() / 2;
        canvas.save();
        canvas.clipRect(0, 0, split, getHeight());
        // The plain ImageView drawing of the source, limited to the left half.
        super.onDraw(canvas);
        canvas.restore();

        // The after picture is drawn where the before picture lies, scaled to its size.
        dstMatrix.setScale((float) srcBitmap.getWidth() / dstBitmap.getWidth(),
                (float) srcBitmap.getHeight() / dstBitmap.getHeight());
        // Then the same drawable-to-view mapping as the source, plus padding, since ImageView
        // draws its matrix inside the padding. A 540 px result over a 1080 px source is scaled by
        // 2 first.
        dstMatrix.postConcat(getImageMatrix());
        dstMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
        canvas.save();
        canvas.clipRect(split, 0, getWidth(), getHeight());
        canvas.drawBitmap(dstBitmap, dstMatrix, null);
        canvas.restore();
        // Drawn after restore so the line is clipped to neither half.
        canvas.drawLine(split, 0, split, getHeight(), linePaint);
    }
}
