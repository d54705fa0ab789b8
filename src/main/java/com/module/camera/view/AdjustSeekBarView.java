/*
 * Shows a popup seek bar above a view and lets it edit one IAdjustFilter value, mapping the
 * filter's min..max range linearly onto progress 0 to 100 in both directions.
 */
package com.module.camera.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.library.gpuimage.IAdjustFilter;
import com.module.edit.view.SeekBarPopup;

public class AdjustSeekBarView extends SeekBarPopup {

    private IAdjustFilter filter;

    public AdjustSeekBarView(Context context, SeekBarPopup.ProgressListener onProgressUpdateListener) {
        super(context, onProgressUpdateListener);
    }

    public void show(View parentView, IAdjustFilter adjustFilter) {
        super.showDelayed(parentView, 0L, Gravity.TOP);
        // The filter is stored before setProgress, because setProgress can fire onProgressChanged,
        // which reads this field.
        this.filter = adjustFilter;
        //获取滤镜当前的值  换算成seekBar的进度
        int ret  = valueToProgress(adjustFilter.getFilterValue(),
                adjustFilter.getMinValue(),
                adjustFilter.getMaxValue());
        seekBar.setProgress(ret);

        showValue(ret);
    }

    /**
     * 进度改变回调
     *
     * @param seekBar  SeekBar
     * @param progress 当前进度值
     * @param fromUser 是否来自用户操作
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        float value = progressToValue(progress, filter.getMinValue(), filter.getMaxValue());
        filter.setFilterValue(value);
    }

    private float progressToValue(int percent, float min, float max) {
        return min + (max - min) * (percent / 100f);
    }

    private int valueToProgress(float value,float min, float max){
        // Worked example: min -1, max 1, value 0 gives (1 / 2) * 100 = 50, and progressToValue(50)
        // gives back -1 + 2 * 0.5 = 0. The cast truncates, so 49.9 becomes 49.
        return  (int)(((value - min) / (max - min)) * 100);
    }
}
