/*
 * Icon button that cycles through a fixed list of modes, showing each mode by setting the
 * drawable's image level to that mode's level. A click finds the current mode by its level,
 * advances to the next one with wrap-around, and lets a ModeSwitchGuard veto the change before it
 * is applied. It also tints itself per panel theme and animates its rotation in 90-degree steps to
 * follow orientation targets.
 */
package com.module.camera.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import camera.photo.beauty.editor.R;

import unnamed.ControlItems;
import unnamed.DrawableTinter;

/**
 * 通用的控制面板图片样式
 * 让item可以支持单一模式或多种模式切换
 * 对不同的状态，通过修改ImageLevel显示不同的图片内容
 */
public class ControlPanelImgView extends AppCompatImageView
        implements View.OnClickListener, PanelThemeListener {

    private ControlItems.Item[] modes;
    private int modeCount;
    private ModeSwitchGuard callback;

    private ControlItems.Item currentMode;
    private int rotation;
    private int lastRotation;

    /**
     * 当前的设定色（颜色资源id）
     */
    private int color;


    public ControlPanelImgView(Context context) {
        this(context, null);
    }

    public ControlPanelImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * 设置支持的模式列表，默认选中第一个
     *
     * @param modes 模式列表，至少包含一个元素
     */
    public void setModes(ControlItems.Item... modes) {
        setModes(0, modes);
    }

    /**
     * An empty array is rejected before setModeIndex can index into it, and an out-of-range
     * selectIndex falls back to 0.
     */
    public void setModes(int selectIndex, ControlItems.Item... modes) {
        this.modes = modes;
        modeCount = modes.length;
        if (modeCount < 1) {
            throw new IllegalArgumentException("array length must > 1");
        }
        setModeIndex(selectIndex);
    }


    public void setColor(int color) {
        // Compared by resource id, so repeated theme calls do not tint again. The field starts at
        // 0, so the first call with a non-zero id always tints.
        if (color == this.color) {
            return;
        }
        DrawableTinter.tint(this, getResources().getColor(color));
        this.color = color;
    }

    public void setCallback(ModeSwitchGuard callback) {
        this.callback = callback;
        // Clicks are handled only after a callback has been set.
        setOnClickListener(this);
    }

    private void switchToNextMode() {
        if (modes == null) {
            return;
        }

        int newIndex = 0;
        if (modeCount > 1) {
            // 查找当前的模式位置，得到下一个位置
            for (int i = 0; i < modeCount; i++) {
                ControlItems.Item mode = modes[i];
                // Modes are matched by level, so when two modes share a level the first one is
                // taken.
                if (mode.getLevel() == currentMode.getLevel()) {
                    newIndex = i;
                    break;
                }
            }
            // Example: with three modes and the current one at index 2, (2 + 1) % 3 = 0.
            newIndex = (newIndex + 1) % modeCount;
        }

        // A guard that returns false leaves the current mode and image unchanged.
        if (callback != null && !callback.canSwitchTo(modes[newIndex])) {
            return;
        }

        setModeIndex(newIndex);
    }

    public void setModeIndex(int newIndex) {
        if (newIndex < 0 || newIndex >= modeCount) {
            newIndex = 0;
        }
        currentMode = modes[newIndex];
        setImageLevel(currentMode.getLevel());
    }

    @Override public void onClick(View v) {
        switchToNextMode();
    }

    @Override
    public void onThemeChanged(int newTheme) {
        setColor(newTheme == 1 ? R.color.panel_item_dark
                : R.color.panel_item_light);
    }

    /**
     * 按0/90/180/270度的目标角度，以动画旋转图标
     */
    public void setRotationWithAnimation(int newRotation) {
        if (lastRotation == newRotation) {
            return;
        }

        // rotation accumulates without wrapping, so each change turns the icon by 90 degrees
        // instead of jumping across 0/360. From 0, targets 90, 180, 270 and 0 give -90, -180, -270
        // and -360, while 90 followed by 0 takes -90 back to 0.
        if (rotation % 360 == 0) {
            // 初始状态或者旋转过满360后的复位状态
            if (newRotation == 90) {
                rotation -= 90;
            } else if (newRotation == 270) {
                rotation += 90;
            }
        } else {
            // 过程逻辑
            if (newRotation == 0) {
                if (lastRotation == 90) {
                    rotation += 90;
                } else if (lastRotation == 270) {
                    rotation -= 90;
                } else {
                    rotation = newRotation;
                }
            } else {
                rotation -= newRotation - lastRotation;
            }
        }
        lastRotation = newRotation;

        ViewPropertyAnimator animate = animate();
        // Cancels any running rotation so the new absolute target takes over.
        animate.cancel();
        animate.rotation(rotation)
                .setDuration(200)
                .start();
    }

    /**
     * Returning false from canSwitchTo vetoes a click-driven mode change.
     */
    interface ModeSwitchGuard {

        boolean canSwitchTo(ControlItems.Item mode);
    }
}
