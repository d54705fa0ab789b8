/*
 * Bar that pairs the guide popup with a SeekBarPopup slider so that only one of them shows its
 * content at a time. Because BaseBarView.setVisibility calls the overridden showGuide and
 * hideGuide, making this view visible opens the slider popup, and hiding or detaching it dismisses
 * both popups.
 */
package com.module.edit.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.module.edit.view.SeekBarPopup;

public abstract class BaseSeekBarView extends BaseBarView implements SeekBarPopup.TouchListener {
    protected SeekBarPopup seekBarView;

    //<editor-fold desc="构造方法">
    public BaseSeekBarView(Context context) {
        this(context, null);
    }

    public BaseSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    //</editor-fold>

    //<editor-fold desc="初始化">
    private void initView() {
        seekBarView = new SeekBarPopup(getContext(), this);
    }
    //</editor-fold>

    //<editor-fold desc="强度调节和引导">
    @Override
    protected void showGuide() {
        // When show reports the guide is up, the slider content starts hidden; the popup is still
        // shown below, and onGuideDismissed makes its content visible again.
        if (guideController.show(getGuideFrom(), this)) {// 显示引导
            seekBarView.setContentVisibility(GONE);
        }

        seekBarView.show(this);
    }

    @Override
    protected void hideGuide() {
        super.hideGuide();
        seekBarView.dismissAndCancel(this);
    }

    @Override
    public void onGuideShown() {// 显示指导
        super.onGuideShown();
        seekBarView.setContentVisibility(GONE);
    }

    @Override
    public void onGuideDismissed() {// 隐藏指导
        super.onGuideDismissed();
        seekBarView.setContentVisibility(VISIBLE);
    }
    //</editor-fold>

    //<editor-fold desc="SeekBarPopup.TouchListener">
    @Override
    public void onStartTracking(SeekBar seekBar) {

    }

    @Override
    public void onStopTracking(SeekBar seekBar) {

    }
    //</editor-fold>
}
