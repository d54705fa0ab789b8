/*
 * Hosts one adjust view at a time, chosen by BeautyType, and forwards seek bar events, undo, redo
 * and result requests to it. Switching type adds the new adjust view at full size on top and
 * removes the old one in a posted runnable, so both are children for a short time. The stored
 * bitmap is handed to each new adjust view, and undo and redo availability come from the adjust
 * view's history index and count.
 */
package com.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.module.edit.view.HistoryView;

public class BeautyView extends FrameLayout implements SeekBar.OnSeekBarChangeListener, HistoryView.HistoryListener {
    public enum BeautyType {BUSTY, REFINE, BUTTOCKS, LEGGY}
    private Bitmap bitmap;
    private BeautyType beautyType;
    /**
     * One LayoutParams instance is reused for every adjust view, each filling this FrameLayout in
     * both directions.
     */
    private LayoutParams adjustParams = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
    private BeautyAdjustable adjustView;
    private HistoryView historyView;

    //<editor-fold desc="构造方法">
    public BeautyView(Context context) {
        this(context, null);
    }

    public BeautyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //</editor-fold>

    //<editor-fold desc="调整">
    public void setBitmap(Bitmap bitmap, BeautyType type) {
        // If the type equals the current one, setBeautyType returns early. The new bitmap is then
        // passed to the existing adjustView here.
        this.bitmap = bitmap;
        if (type == beautyType && adjustView != null) {
            adjustView.setSourceBitmap(bitmap);
        }
        setBeautyType(type);
    }

    public void setBeautyType(BeautyType type) {
        // beautyType starts null, so the first call with any of the four types always builds a
        // view.
        if (type == beautyType) return;

        final BeautyAdjustable previous = adjustView;
        if (type == BeautyType.BUSTY) {// 丰胸
            BustyAdjustView majorView = new BustyAdjustView(getContext());
            // addView appends, so the new view draws above the previous one until that one is
            // removed.
            addView(majorView, adjustParams);
            adjustView = majorView;
        }

        if (type == BeautyType.REFINE) {// 瘦身
            RefineAdjustView majorView = new RefineAdjustView(getContext());
            addView(majorView, adjustParams);
            adjustView = majorView;
        }

        if (type == BeautyType.BUTTOCKS) {// 丰臀
            ButtockAdjustView majorView = new ButtockAdjustView(getContext());
            addView(majorView, adjustParams);
            adjustView = majorView;
        }

        if (type == BeautyType.LEGGY) {// 长腿
            LeggyAdjustView majorView = new LeggyAdjustView(getContext());
            addView(majorView, adjustParams);
            adjustView = majorView;
        }

        beautyType = type;
        // Reads the bitmap field, so setBitmap stores it before calling here; setBeautyType called
        // alone reuses the last stored bitmap, null if none was set.
        adjustView.setSourceBitmap(bitmap);

        if (previous instanceof View) {
            // Removal is queued rather than done at once, so the previous view stays in the layout
            // until the posted runnable runs after this call returns.
            post(new Runnable() {
                @Override
                public void run() {
                    removeView((View) previous);
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (adjustView != null) {
            adjustView.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (adjustView != null) {
            adjustView.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (adjustView != null) {
            adjustView.onStopTrackingTouch(seekBar);
        }
    }

    public Bitmap getBeautyBitmap() {
        if (adjustView != null) {
            // Null when no type has been chosen yet.
            return adjustView.getResultBitmap();
        }

        return null;
    }

    public void setHistoryView(HistoryView historyView) {
        // Registers this view as the history listener; the argument must be non-null or this line
        // throws.
        this.historyView = historyView;
        this.historyView.setOnHistoryViewListener(this);
    }

    @Override
    public void undo() {
        if (adjustView != null) {
            adjustView.undo();
        }
    }

    @Override
    public void redo() {
        if (adjustView != null) {
            adjustView.redo();
        }
    }

    @Override
    public boolean canUndo() {
        int step = -1;
        if (adjustView != null) {
            step = adjustView.getShowingHistoryIndex();
        }

        // Index -1, or no adjust view, means nothing to undo; index 0 already gives true.
        return step > -1;
    }

    @Override
    public boolean canRedo() {
        if (adjustView == null) {
            return false;
        }

        int cur = adjustView.getShowingHistoryIndex();
        int count = adjustView.getHistoryCount();
        // Redo needs a later entry: with 3 entries, index 1 gives 1 < 2, true, and index 2 gives
        // false; count 0 gives false.
        return count >= 1 && cur < count - 1;
    }

    public void setAdjustEnabled(boolean adjustEnabled) {
        if (adjustView != null) {
            adjustView.setAdjustEnabled(adjustEnabled);
        }
    }

    public String getCurrentPageName() {
        // This default is returned while no type has been set, since beautyType starts null.
        String pageName = "brest";
        if (beautyType == BeautyType.BUSTY) {// 丰胸
            pageName = "brest";
        }

        if (beautyType == BeautyType.REFINE) {// 瘦身
            pageName = "slim";
        }

        if (beautyType == BeautyType.BUTTOCKS) {// 丰臀
            pageName = "waist";
        }

        if (beautyType == BeautyType.LEGGY) {// 长腿
            pageName = "taller";
        }

        return pageName;
    }
    //</editor-fold>
}
