/*
 * Lays out the camera background (top bar, control panel, preview window and a toast label) for a
 * size mode. Each mode change copies the constraints captured at inflation, adjusts them for the
 * mode and applies them inside an AutoTransition, so the views animate into place. When that
 * transition ends, the registered PanelThemeListener receives the current mode. cycleMode steps
 * through the values in DefaultIndices.indices and wraps around; the first value is also the
 * starting mode.
 */
package com.module.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import unnamed.DefaultIndices;

public class ControlPanelBgView extends ConstraintLayout implements Transition.TransitionListener {
    private TextView toastView;
    private View topBarView;
    private View panelView;
    private View windowView;

    /**
     * Holds a mode value taken from DefaultIndices.indices, not a position in that array; only 0
     * and 2 change the layout.
     */
    private int mode;
    private AutoTransition transition = new AutoTransition();
    private ConstraintSet constraintSet = new ConstraintSet();
    private PanelThemeListener modeListener;

    public ControlPanelBgView(Context context) {
        this(context, null);
    }

    public ControlPanelBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topBarView = findViewById(R.id.camera_bg_top_bar);
        panelView = findViewById(R.id.camera_bg_panel);
        windowView = findViewById(R.id.camera_bg_window);
        toastView = (TextView) findViewById(R.id.camera_bg_toast);
        // The baseline is cloned before any mode is applied, and the listener is attached once,
        // here.
        constraintSet.clone(this);
        transition.addListener(this);

        if (isInEditMode()) {
            // The layout editor shows gray bars in place of real mode handling.
            topBarView.setBackgroundColor(Color.GRAY);
            panelView.setBackgroundColor(Color.GRAY);
        } else {
            mode = getLastMode();
            // The starting mode is applied with the same animated transition as any later change.
            setModeIndex(mode);

            hideToast();
        }
    }

    public void cycleMode() {
        int modeLength = DefaultIndices.indices.length;
        // If the current mode is not in the array, position 0 is assumed, so the next mode is the
        // one at position 1.
        int currentModeIndex = 0;
        for (int index = 0; index < modeLength; index++) {
            if (DefaultIndices.indices[index] == mode) {
                currentModeIndex = index;
                break;
            }
        }
        // With indices {0, 2}: mode 0 is at position 0, and the next is position 1, mode 2; mode 2
        // is at position 1, and the next is position 2, which equals the length and wraps to 0,
        // mode 0.
        currentModeIndex++;
        if (currentModeIndex == modeLength) {
            currentModeIndex = 0;
        }

        setModeIndex(DefaultIndices.indices[currentModeIndex]);

    }

    public void setModeIndex(int modeIndex) {
        // The mode is stored right after the layout call; the listener reads it later, when the
        // transition ends, so it sees the new value.
        this.applyModeLayout(modeIndex);
        this.mode = modeIndex;
    }

    public int getMode() {
        return mode;
    }

    private void applyModeLayout(int newMode) {
        ConstraintSet constraintSet = new ConstraintSet();
        // Changes go on a copy so the baseline stays unchanged; other modes fall back to the
        // baseline.
        constraintSet.clone(this.constraintSet);
        switch (newMode) {
            case 0:
                constraintSet.setDimensionRatio(R.id.camera_bg_window, "3:4");
                constraintSet.connect(R.id.camera_bg_top_bar, 4, ConstraintSet.PARENT_ID, 3);
                break;
            case 2:
                constraintSet.connect(R.id.camera_bg_top_bar, 4, ConstraintSet.PARENT_ID, 3);
                constraintSet.connect(R.id.camera_bg_panel, 3, ConstraintSet.PARENT_ID, 4);
                break;
        }

        // The transition must begin before applyTo so it captures the current layout as the start
        // state and animates to the new constraints.
        TransitionManager.beginDelayedTransition(this, transition);

        constraintSet.applyTo(this);
    }

    public void setCallback(PanelThemeListener modeListener) {
        this.modeListener = modeListener;
    }

    @Override public void onTransitionStart(Transition transition) {
        // ignore
    }

    /**
     * The mode is reported only when the layout animation finishes; cancel, pause and resume send
     * nothing.
     */
    @Override public void onTransitionEnd(Transition transition) {
        if (modeListener != null) {
            modeListener.onThemeChanged(mode);
        }
    }

    @Override public void onTransitionCancel(Transition transition) {
        // ignore
    }

    @Override public void onTransitionPause(Transition transition) {
        // ignore
    }

    @Override public void onTransitionResume(Transition transition) {
        // ignore
    }

    /**
     * The toast stays visible until hideToast is called; no timer hides it.
     */
    public void showToast(String text) {
        toastView.setText(text);
        toastView.setVisibility(VISIBLE);
    }

    public void hideToast() {
        toastView.setVisibility(GONE);
    }

    /**
     * Always returns the first entry of DefaultIndices.indices; no saved mode is read.
     */
    private int getLastMode() {
        return DefaultIndices.indices[0];
    }
}
