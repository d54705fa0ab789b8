/*
 * Turns press and release on an image into calls to a listener, for example to show a before/after
 * comparison while the finger is down. A press also records a statistics event under the
 * listener's name. With no listener set, touches get the normal ImageView handling.
 */
package com.module.edit.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import unnamed.DetailStatTracker;

public class ContrastView extends AppCompatImageView {

    private ContrastTouchListener touchListener;

    public interface ContrastTouchListener {
        void onContrastDown();
        void onContrastUp();
        String getStatisticsName();
    }

    public ContrastView(Context context) {
        super(context);
    }

    public ContrastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContrastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchListener != null) {
            int action = event.getAction();
            // Returning true on down is what makes the view receive the later up or cancel events
            // for this gesture.
            if (action == MotionEvent.ACTION_DOWN) {
                if(touchListener != null) {
                    DetailStatTracker.trackContrastTouch(touchListener.getStatisticsName());
                    touchListener.onContrastDown();
                }
                return true;
            } else if (action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_UP) {
                if(touchListener != null)
                    touchListener.onContrastUp();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnContrastViewTouchListener(ContrastTouchListener listener) {
        this.touchListener = listener;
    }
}
