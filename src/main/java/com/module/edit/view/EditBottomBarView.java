/*
 * A bottom bar with back and OK image buttons and a title. It inflates its own layout while it is
 * being constructed, so setTitle works right after creation. Clicks on the two buttons go to a
 * single callback object, and they are dropped while no callback is set.
 */
package com.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

public class EditBottomBarView extends FrameLayout implements View.OnClickListener {

    public interface OnBottomBarClickListener {
        void onBackClick();

        void onOkClick();
    }

    private ImageView backButton;
    private ImageView okButton;
    private TextView titleView;

    private OnBottomBarClickListener listener;

    public EditBottomBarView(Context context) {
        // The shorter constructors chain to the three-argument one, so initViews runs whichever
        // constructor creates the view.
        this(context, null);
    }

    public EditBottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches view_edit_bottom_bar's children directly under
        // this FrameLayout, which is why the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_bottom_bar, this);
        backButton = (ImageView) findViewById(R.id.edit_bottom_bar_back);
        okButton = (ImageView) findViewById(R.id.edit_bottom_bar_ok);
        titleView = (TextView) findViewById(R.id.edit_bottom_bar_txt);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCallback(OnBottomBarClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        // Matches on the stored button references; any other view that routes clicks here is
        // ignored.
        if (v == backButton) {
            listener.onBackClick();
        } else if (v == okButton) {
            listener.onOkClick();
        }
    }
}
