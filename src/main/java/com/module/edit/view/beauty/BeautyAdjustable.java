package com.module.edit.view.beauty;

import android.graphics.Bitmap;
import android.widget.SeekBar;

/**
 * One body tool as BeautyView drives it: the picture in, the slider, undo and redo over its steps,
 * the result out.
 */
public interface BeautyAdjustable extends SeekBar.OnSeekBarChangeListener {

    /**
     * Called before the slider, undo or the result are used.
     */
    void setSourceBitmap(Bitmap bitmap);

    Bitmap getResultBitmap();

    void undo();

    void redo();

    /** The index of the last applied step; -1 when none is. */
    int getShowingHistoryIndex();

    /**
     * Undone steps still count, so getShowingHistoryIndex can be below getHistoryCount() - 1 while
     * redo is possible.
     */
    int getHistoryCount();

    /** True shows the original picture (hold to compare), false the result again. */
    void setAdjustEnabled(boolean showOriginal);
}
