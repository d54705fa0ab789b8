package com.module.store.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The label of a filter set (its short name) on a rounded plate of the set's colour.
 */
public class FilterSetNameTextView extends TextView {

    public FilterSetNameTextView(Context context) {
        this(context, null);
    }

    public FilterSetNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable plate = new GradientDrawable();
        plate.setColor(color);
        plate.setCornerRadius(getResources().getDisplayMetrics().density * 4);
        setBackground(plate);
    }
}
