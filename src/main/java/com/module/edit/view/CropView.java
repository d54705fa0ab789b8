/*
 * Changes the crop view's overlay so it only shades the area outside the crop window, using the
 * shared Edge coordinates for the current window.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.library.cropper.CropImageView;
import com.library.cropper.cropwindow.edge.Edge;

public class CropView extends CropImageView {

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();

        // Draw "outer" rectangle:
        // top
        canvas.drawRect(0, 0, getWidth(), top, overlayPaint);
        // left
        canvas.drawRect(0, top, left, bottom, overlayPaint);
        // bottom
        canvas.drawRect(0, bottom, getWidth(), getHeight(), overlayPaint);
        // right
        canvas.drawRect(right, top, getWidth(), bottom, overlayPaint);
    }
}
