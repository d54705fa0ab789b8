/*
 * A top bar with a back image button and a save text button. Both are looked up by id in
 * onFinishInflate, so the bar needs to be inflated from XML that contains those children. Clicks
 * go to one listener as a type code. setSaveViewEnabled greys out the save button and stops it
 * from acting.
 */
package com.module.edit.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

public class EditTopBarView extends ConstraintLayout implements View.OnClickListener {

    public interface OnTopBarClickListener {

        /**
         * 点击回调
         * @param view
         * @param type  0 返回键， 1 保存键
         */
        void onTopBarClick(View view, int type);
    }
    private OnTopBarClickListener listener;
    private ImageView backButton;
    private TextView saveButton;
    public EditTopBarView(Context context) {
        this(context, null);
    }

    public EditTopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The children exist only once inflation finishes, so they are looked up here rather than in
     * the constructor. setSaveViewEnabled and click handling depend on this having run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = (ImageView) findViewById(R.id.edit_top_bar_back);
        saveButton = (TextView) findViewById(R.id.edit_top_bar_save);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    public void setOnEditTopBarClickListener(OnTopBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        // Identity checks against the two stored buttons; clicks from any other view are ignored.
        if (v == backButton) {
            listener.onTopBarClick(v, 0);
        } else if (v == saveButton) {
            listener.onTopBarClick(v, 1);
        }
    }
    
    /**
     * A disabled view does not deliver clicks, so while saving is off the listener never receives
     * type 1. Half alpha is the dimmed look, and the same alpha is used by HistoryView.
     */
    public void setSaveViewEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        saveButton.setAlpha(enabled ? 1f : 0.5f);
    }
}
