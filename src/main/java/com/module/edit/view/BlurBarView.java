/*
 * A blur tool bar offering circular and linear modes in a single grid row, with the shared seek
 * bar setting blur strength. Progress goes straight to BlurView.setStrength. Picking a mode
 * switches the BlurView, returns strength to 50 and briefly shows the blur mask. The blurMode
 * string follows the chosen mode and is what getStatisticsValue reports. Mode taps have no effect
 * until setBlurView is called.
 */
package com.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import camera.photo.beauty.editor.R;

import com.module.edit.adapter.ImageTextAdapter;
import com.module.edit.view.base.BaseSeekBarView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseRecyclerAdapter;
import unnamed.DetailStatTracker;

public class BlurBarView extends BaseSeekBarView implements BaseRecyclerAdapter.OnItemClickListener {

    private BlurView blurView;

    /**
     * Starts as circular to match the first item, which the adapter selects initially. Only
     * onItemClick changes it.
     */
    private String blurMode = "circular";

    private ImageTextAdapter.ImageTextItem[] items = {
            new ImageTextAdapter.ImageTextItem(0, R.drawable.icon_blur_radial, R.string.blur_circular),
            new ImageTextAdapter.ImageTextItem(1, R.drawable.icon_blur_linear, R.string.blur_linear)
    };
    private ImageTextAdapter adapter;

    public BlurBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BlurBarView(Context context) {
        this(context, null);
    }

    public BlurBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RecyclerView rv = (RecyclerView) findViewById(R.id.blur_bar_rv);
        rv.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        adapter = new ImageTextAdapter<>(getContext(), R.layout.item_rv_crop_bar,
                new ArrayList<>(Arrays.asList(items)), 0);
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);

        // The seek bar opens at 50, the same value resetState and every mode change return to.
        seekBarView.setProgress(50);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.blur_label);
    }

    @Override
    protected int getEditFun() {
        return R.id.view_blur_bar;
    }

    public void setBlurView(BlurView blurView) {
        this.blurView = blurView;
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.blur_bar_rv};
    }

    @Override
    public void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a BlurView attached, progress changes are dropped.
        if (blurView != null) {
            blurView.setStrength(progress);
        }
    }

    @Override
    public void resetState() {
        // Puts the selection back on the first item and strength back to 50. Neither blurMode nor
        // the BlurView's mode is changed here.
        if (adapter != null) {
            adapter.updateSelection(0);
        }

        if (seekBarView != null) {
            seekBarView.setProgress(50);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null || blurView == null)
            return;

        adapter.setSelectedPosition(position);

        ImageTextAdapter.ImageTextItem item = adapter.getItem(position);
        switch (item.id) {
            case 0:
                blurMode = "circular";
                blurView.setBlurMode(BlurView.BlurMode.CIRCULAR);
                DetailStatTracker.logBlur("circular");
                break;

            case 1:
                blurMode = "linear";
                blurView.setBlurMode(BlurView.BlurMode.LINEAR);
                DetailStatTracker.logBlur("linear");
                break;
        }

        // Strength returns to 50 on every mode tap, including a tap on the mode already selected.
        seekBarView.setProgress(50);

        blurView.showMaskTemporarily();
    }

    /************************* 统计 **************************/

    public String getStatisticsValue() {
        // Returns "circular" or "linear", whichever mode was last picked through onItemClick.
        return blurMode;
    }
}
