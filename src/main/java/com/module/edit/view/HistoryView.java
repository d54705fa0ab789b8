/*
 * Undo and redo buttons whose enabled state follows a HistoryListener's canUndo and canRedo. A
 * click calls undo or redo and then refreshes both buttons at once. While the window is visible, a
 * handler also polls every 500 ms, so history changes made elsewhere appear within half a second.
 * A screen broadcast receiver, registered on attach and unregistered on detach, stops the polling
 * when the screen turns off and restarts it when the screen turns on. Every refresh does nothing
 * until a listener is set.
 */
package com.module.edit.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import camera.photo.beauty.editor.R;

public class HistoryView extends LinearLayout implements View.OnClickListener {

    public interface HistoryListener {

        void undo();

        void redo();

        boolean canUndo();

        boolean canRedo();
    }

    private ImageView undoButton;
    private ImageView redoButton;
    private HistoryListener historyListener;
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateButtons();
                removeMessages(1);
                sendEmptyMessageDelayed(1, 500);
            }
        }
    };

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                // Passing null removes every pending message, which ends the loop until something
                // sends 1 again.
                refreshHandler.removeCallbacksAndMessages(null);
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                refreshHandler.sendEmptyMessage(1);
            }
        }
    };

    public HistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HistoryView(Context context) {
        this(context, null);
    }

    public HistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        undoButton = (ImageView) findViewById(R.id.edit_top_bar_revoke_l);
        redoButton = (ImageView) findViewById(R.id.edit_top_bar_revoke_r);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered on each attach and paired with the unregister on detach. The catch there
        // absorbs the exception that unregisterReceiver throws for a receiver that is not
        // registered.
        getContext().registerReceiver(screenReceiver, intentFilter);
        updateButtons();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            getContext().unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible starts the loop; becoming INVISIBLE or GONE stops it.
        if (visibility == VISIBLE) {
            refreshHandler.sendEmptyMessage(1);
        } else if (visibility == INVISIBLE || visibility == GONE) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (historyListener == null) {
            return;
        }

        if (v == undoButton) {
            historyListener.undo();
        } else if (v == redoButton) {
            historyListener.redo();
        }
        // Refreshes right away so that the buttons reflect the new history without waiting for the
        // next poll.
        updateButtons();
    }

    /**
     * Each button is enabled at full opacity when its action is possible, and otherwise disabled
     * at half opacity. This relies on onFinishInflate having found both buttons.
     */
    public void updateButtons() {
        if (historyListener == null) {
            return;
        }
        if (historyListener.canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1f);
        } else {
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.5f);
        }
        if (historyListener.canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1f);
        } else {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.5f);
        }
    }

    public void setOnHistoryViewListener(HistoryListener listener) {
        this.historyListener = listener;
    }
}
