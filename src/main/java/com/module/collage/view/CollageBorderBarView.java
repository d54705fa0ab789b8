/*
 * A bar with two seek bars, one for border width and one for corner rounding, that forwards each
 * progress change to its own listener. Changes are forwarded live while a bar moves, whether from
 * the user or from code, and one analytics event with the final value is sent when the user
 * releases a bar. setBarType puts both bars back to their starting values each time it is called.
 */
package com.module.collage.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import camera.photo.beauty.editor.R;

import com.module.edit.view.base.BaseBarView;

import unnamed.EventTracker2;

/**
 * Bar view with border width and corner round seek bars.
 */
public class CollageBorderBarView extends BaseBarView implements SeekBar.OnSeekBarChangeListener {
    private AppCompatSeekBar borderSeekBar;
    private AppCompatSeekBar roundSeekBar;
    private OnBorderSizeChangeListener borderListener;
    private OnRoundSizeChangeListener roundListener;

    public CollageBorderBarView(Context context) {
        super(context);
    }

    public CollageBorderBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageBorderBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both bars share this class as listener, so the callbacks below tell them apart by
        // comparing the SeekBar instance.
        borderSeekBar = (AppCompatSeekBar) findViewById(R.id.border_seek_bar);
        borderSeekBar.setOnSeekBarChangeListener(this);
        roundSeekBar = (AppCompatSeekBar) findViewById(R.id.round_seek_bar);
        roundSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Setting the bar type resets border to 25 and rounding to 0; when a value actually changes,
     * onProgressChanged runs and the listeners receive the reset value.
     */
    @Override
    public void setBarType(BaseBarView.BarType barType) {
        super.setBarType(barType);
        borderSeekBar.setProgress(25);
        roundSeekBar.setProgress(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic changes such as the reset in setBarType reach the
        // listeners too.
        if (seekBar == borderSeekBar) {
            if (null != borderListener) {
                borderListener.onBorderSizeChanged(progress);
            }
        } else if (seekBar == roundSeekBar) {
            if (null != roundListener) {
                roundListener.onRoundSizeChanged(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sent once per drag on release, carrying the final progress rather than each intermediate
        // step.
        if (seekBar == borderSeekBar) {
            EventTracker2
                    .event("border_width_o")
                    .put("eb_key1", seekBar.getProgress())
                    .send();
        } else if (seekBar == roundSeekBar) {
            EventTracker2
                    .event("border_round_o")
                    .put("eb_key1", seekBar.getProgress())
                    .send();
        }
    }

    public void setOnBorderSizeChangeListener(OnBorderSizeChangeListener borderListener) {
        this.borderListener = borderListener;
    }

    public void setOnRoundSizeChangeListener(OnRoundSizeChangeListener roundListener) {
        this.roundListener = roundListener;
    }

    public interface OnBorderSizeChangeListener {
        void onBorderSizeChanged(int progress);
    }

    public interface OnRoundSizeChangeListener {
        void onRoundSizeChanged(int progress);
    }
}
