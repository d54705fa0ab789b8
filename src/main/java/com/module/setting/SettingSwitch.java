/*
 * Switch whose track width is forced to 27dp after every measure pass by writing the platform
 * Switch's private mSwitchWidth field.
 */
package com.module.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.library.utils.DimenUtils;

import java.lang.reflect.Field;

public class SettingSwitch extends Switch {
    public SettingSwitch(Context context) {
        super(context);
    }

    public SettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            Field mSwitchWidth = Switch.class.getDeclaredField("mSwitchWidth");
            mSwitchWidth.setAccessible(true);

            int width = DimenUtils.dp2px(getContext(), 27F);
            // Written after super.onMeasure, replacing the width that pass computed; if the field
            // is absent or inaccessible, the stack trace is printed and the framework width stays.
            mSwitchWidth.set(this, width);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
