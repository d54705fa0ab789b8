package com.library.gpuimage;

import android.graphics.RectF;

/**
 * A filter that needs the size of the view it renders in and the part of it that the picture fills.
 */
public interface OnFilterActualSizeChangeListener {
    /**
     * The width and height are the view's, and actualRect is given in that view's coordinates.
     */
    void onFilterActualSizeChanged(int width, int height, RectF actualRect);
}
