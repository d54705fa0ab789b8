/*
 * Splits single-finger touches on the camera preview into either a delayed tap-to-focus or a
 * horizontal swipe. Every down event queues a copy of itself as message 0 on a main-looper
 * Handler. A fling longer than 50 pixels removes that message before it fires and reports a left
 * or right swipe to the GestureCallback. Otherwise handleMessage passes the copy to
 * FocusController.onTouch, unless the callback says it is busy.
 */
package com.module.camera.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CameraGestureHandler implements
        Handler.Callback,
        GestureDetector.OnGestureListener {

    private GestureDetector gestureDetector;
    private FocusController focusController;
    private Handler handler;
    private GestureCallback callback;

    public interface GestureCallback {
        void onSwipeLeft();

        void onSwipeRight();

        boolean isBusy();
    }

    public CameraGestureHandler(Context context,
                               FocusController focusController) {
        this.focusController = focusController;
        gestureDetector = new GestureDetector(context, this);
        // Using the main looper with this object as the callback makes queued taps arrive in
        // handleMessage on the UI thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public boolean onTouch(MotionEvent event) {
        // With two or more fingers, any queued tap is dropped and the event is left unconsumed, so
        // a pinch never turns into a focus tap.
        if (event.getPointerCount() > 1) {
            handler.removeCallbacksAndMessages(null);
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scheduleTap(0, e, 200);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        // A positive deltaX means the finger moved left: down at x=300 and up at x=200 gives 100,
        // which is above 50, so it counts as a left swipe.
        float deltaX = e1.getX() - e2.getX();
        float dis = 50;
        if (deltaX > dis) {
            // Removing message 0 cancels the tap that onDown queued; a fling reported after the
            // 300 ms delay comes too late to stop it.
            handler.removeMessages(0);
            if (callback != null) {
                callback.onSwipeLeft();
            }
            return true;
        }
        deltaX = e2.getX() - e1.getX();
        if (deltaX > dis) {
            handler.removeMessages(0);
            if (callback != null) {
                callback.onSwipeRight();
            }
            return true;
        }
        return false;
    }

    // 延迟发送点击，滑动时会被取消
    private void scheduleTap(int what, MotionEvent event, long delay) {
        Message msg = Message.obtain();
        msg.what = what;
        // MotionEvent.obtain makes a copy because the framework may recycle the original once
        // dispatch returns. The message is held for 300 ms, which is the window in which a fling
        // can still cancel it.
        msg.obj = MotionEvent.obtain(event);
        handler.sendMessageDelayed(msg, 300L);
    }

    @Override
    public boolean handleMessage(Message msg) {
        MotionEvent motionEvent = (MotionEvent) msg.obj;
        switch (msg.what) {
            case 0: {
                // While the callback reports busy, the tap is swallowed and no focus starts.
                if (callback != null && callback.isBusy()) {
                    return true;
                }
                if (focusController != null) {
                    focusController.onTouch(motionEvent);
                }
                break;
            }
        }
        return false;
    }
}
