/*
 * A popup window holding a seek bar, a fading value label and a two-button mode toggle, placed
 * relative to an anchor view. Seek bar changes go to a ProgressListener. If that same listener
 * also implements TouchListener or ModeListener, it also receives touch start and stop and the
 * mode changes made by button clicks. Shows are posted through a Handler after a delay, and
 * dismissAndCancel removes pending shows before dismissing. Mode starts at 2 with the right button
 * selected, and the button group stays invisible until showGroup.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.constraint.Group;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;

import java.util.Locale;

public class SeekBarPopup extends PopupWindow implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Created with no Looper argument, so it posts to the constructing thread's looper;
     * dismissAndCancel clears its pending show runnables.
     */
    private Handler handler = new Handler();

    private View contentView;
    protected TextView valueText;
    protected AppCompatSeekBar seekBar;
    private Group group;
    private AppCompatImageView leftButton;
    private AppCompatImageView rightButton;

    private ProgressListener listener;
    private int mode; // 1--left 2--right

    /**
     * Popup height in pixels; showDelayed also subtracts it so the popup's bottom lands at the
     * chosen anchor edge.
     */
    private int barHeight;

    public SeekBarPopup(Context context, ProgressListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.view_edit_seek_bar, null);
        setContentView(contentView);

        // With no focus and no input method, the popup does not take focus or the keyboard from
        // the window beneath, but it is still touchable for the seek bar and buttons.
        setFocusable(false);

        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);

        setTouchable(true);
        setOutsideTouchable(false);

        setBackgroundDrawable(new ColorDrawable(0));

        // 宽高的设置
        barHeight = context.getResources().getDimensionPixelSize(R.dimen.edit_seek_bar_height);
        setHeight(barHeight);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The local contentView shadows the field, so the field is set here before initButtons
        // reads it.
        this.contentView = getContentView();

        valueText = contentView.findViewById(R.id.edit_seek_bar_txt);
        seekBar = contentView.findViewById(R.id.edit_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        initButtons();
    }

    private void initButtons() {
        group = contentView.findViewById(R.id.group_mosaic);
        // Both buttons are shown and hidden together through the group; INVISIBLE keeps their
        // layout space while hidden.
        group.setReferencedIds(new int[]{R.id.edit_seek_bar_left_btn, R.id.edit_seek_bar_right_btn});
        group.setVisibility(View.INVISIBLE);
        leftButton = contentView.findViewById(R.id.edit_seek_bar_left_btn);
        rightButton = contentView.findViewById(R.id.edit_seek_bar_right_btn);
        // Initial state is mode 2 with the right button selected, so setMode(2, …) does nothing
        // until the mode changes.
        mode = 2;
        rightButton.setSelected(true);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    protected void showValue(int value) {
        // The running fade is cancelled before a new one starts, so during a drag the label stays
        // fully visible and hides 800 ms after the last change.
        valueText.setText(String.format(Locale.getDefault(), "%d", value));
        valueText.setAlpha(1f);
        valueText.setVisibility(View.VISIBLE);
        valueText.animate().cancel();
        valueText.animate().alpha(0).setDuration(800).withEndAction(new Runnable() {
            @Override
            public void run() {
                valueText.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void show(final View view) {
        // Uses a fixed 500 ms delay and places the popup above the anchor.
        if (isShowing()) {
            return;
        }

        showDelayed(view, 500, Gravity.TOP);
    }

    public void showDelayed(View view, long delay, int gravity) {
        if (isShowing()) {
            return;
        }

        // isShowing is checked only when the show is posted, so several calls made before the
        // first runnable fires each post a show.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int rootBottom;
                int offsetY;
                int bottom = view.getRootView().getHeight();
                // difference between the screen height and the root view height
                rootBottom = DimenUtils.getScreenHeight(view.getContext()) - bottom;
                offsetY = - rootBottom;

                // A detached anchor or a dead window token cannot host the popup, so the show is
                // dropped instead.
                if (view.getWindowToken() == null || !view.getWindowToken().isBinderAlive()) {
                    return;
                }

                int[] onScreenLocation = new int[2];
                view.getLocationOnScreen(onScreenLocation);
                int[] inWindowLocation = new int[2];
                view.getLocationInWindow(inWindowLocation);

                // TOP: y = anchor top − barHeight + offsetY, e.g. 1500 − 120 + 0 = 1380, so the
                // popup sits just above the anchor. Otherwise the popup's bottom is aligned with
                // the anchor's bottom and overlaps it.
                if (gravity == Gravity.TOP) {
                    showAtLocation(view, Gravity.NO_GRAVITY,
                            onScreenLocation[0], onScreenLocation[1] - barHeight + offsetY);
                } else {
                    showAtLocation(view, Gravity.NO_GRAVITY,
                            onScreenLocation[0], onScreenLocation[1] + view.getHeight() - barHeight + offsetY);
                }
            }
        }, delay);
    }

    public void dismissAndCancel(View view) {
        // Pending delayed shows are removed first, so one cannot reopen the popup after it is
        // dismissed.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    public void showGroup() {
        group.setVisibility(View.VISIBLE);
    }

    /**********OnSeekBarChangeListener*********/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for programmatic setProgress calls too; the listener receives fromUser to tell them
        // apart.
        showValue(progress);
        if (listener != null) {
            listener.onProgressChanged2(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null && (listener instanceof TouchListener)) {
            ((TouchListener) listener).onStartTracking(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null && (listener instanceof TouchListener)) {
            ((TouchListener) listener).onStopTracking(seekBar);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            setMode(1, true);
        } else if (v == rightButton) {
            setMode(2, true);
        }
    }

    public void setMode(int mode, boolean notify) {
        // Repeating the current mode, including a click on the selected button, changes nothing
        // and notifies no one.
        if (mode == this.mode) {
            return;
        }

        this.mode = mode;
        leftButton.setSelected(mode == 1);
        rightButton.setSelected(mode == 2);

        // Only button clicks pass notify=true; the setMode(2, false) calls in MosaicBarView update
        // the buttons without a callback.
        if (notify && listener instanceof ModeListener) {
            ((ModeListener) listener).onModeChanged(mode);
        }
    }

    public void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    public interface ProgressListener {
        void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser);
    }

    /**
     * Both sub-interfaces extend ProgressListener, so the one listener reference is tested with
     * instanceof to find the extra callbacks.
     */
    public interface ModeListener extends ProgressListener {
        void onModeChanged(int mode);
    }

    public interface TouchListener extends ProgressListener {
        void onStartTracking(SeekBar seekBar);
        void onStopTracking(SeekBar seekBar);
    }
}
