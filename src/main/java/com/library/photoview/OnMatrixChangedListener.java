package com.library.photoview;

import android.graphics.RectF;

/**
 * Told where the picture is drawn (in view coordinates) after each zoom, pan or new picture.
 */
public interface OnMatrixChangedListener {

    void onMatrixChanged(RectF rect);
}
