/*
 * Routes one stream of MotionEvents to three gesture detectors and forwards their callbacks to a
 * single GestureListener. Every event goes to the move detector first. Only events with exactly
 * two pointers reach the scale and rotate detectors, in that order. The isPressed flag brackets a
 * single-pointer press, so the listener gets one onDown per press. Detector callbacks other than
 * onDown and onUp pass through, and their return values go back to the detectors.
 */
package com.library.utils;

import android.content.Context;
import android.view.MotionEvent;

import unnamed.MoveGestureDetector;
import unnamed.RotateGestureDetector;
import unnamed.ScaleGestureDetector2;

public class GestureRouter implements
		RotateGestureDetector.Listener,
		ScaleGestureDetector2.Listener, MoveGestureDetector.Listener {

	private MoveGestureDetector moveDetector;
	private ScaleGestureDetector2 scaleDetector;
	private RotateGestureDetector rotateDetector;

	private GestureListener listener;
	/**
	 * view down to view up
	 */
	private boolean isPressed;

	public GestureRouter(Context context, GestureListener listner) {

		this.listener = listner;
		moveDetector = new MoveGestureDetector(context, this, null, true);
		scaleDetector = new ScaleGestureDetector2(context, this);
		rotateDetector = new RotateGestureDetector(context, this);
	}

	public void dispatchTouchEvent(MotionEvent event) {

		final int count = event.getPointerCount();

		// Runs before any pointer-count routing, so the move detector sees every event, including
		// those of multi-finger gestures.
		moveDetector.onTouchEvent(event);

		// The listener's onDown and onUp come only from this pointer tracking, never from the
		// detectors.
		if (count == 1) {

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// A repeated ACTION_DOWN without an up in between does not produce a second
				// onDown.
				if (!isPressed) {
					isPressed = true;
					onPointerDown(event);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			// Each of these ends the press and reports onUp, even if no onDown was reported.
			// Clearing isPressed lets the next ACTION_DOWN report onDown again.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_UP:
				isPressed = false;
				onPointerUp(event);
			}
		} else {
			// Events with three or more pointers reach neither the scale nor the rotate detector;
			// for them only a cancel is acted on.
			if (count == 2) {

				scaleDetector.onTouchEvent(event);
				rotateDetector.onTouchEvent(event);
			}
			// A cancel during a multi-pointer gesture still reports onUp, so the listener is not
			// left expecting the press to continue.
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
				isPressed = false;
				onPointerUp(event);
			}
		}
	}

	/**
	 * Calling this directly notifies the listener without updating isPressed.
	 */
	public void onPointerDown(MotionEvent event) {

		listener.onDown(event);
	}

	public void onPointerUp(MotionEvent event) {

		listener.onUp(event);
	}

	/**
	 * Returns false and is not forwarded, because the listener's onDown comes from onPointerDown.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTap(MotionEvent event) {

		return listener.onSingleTap(event);
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,
			float distanceX, float distanceY) {

		return listener.onScroll(event1, event2, distanceX, distanceY);
	}

	@Override
	public void onLongPress(MotionEvent event) {

		listener.onLongPress(event);
	}

	@Override
	public void onUp(MotionEvent event) {

	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {

		return listener.onFling(event1, event2, velocityX, velocityY);
	}

	@Override
	public boolean onRotateBegin(RotateGestureDetector detector) {

		return listener.onRotateBegin(detector);
	}

	@Override
	public boolean onRotate(RotateGestureDetector detector) {

		return listener.onRotate(detector);
	}

	@Override
	public void onRotateEnd(RotateGestureDetector detector) {

		listener.onRotateEnd(detector);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector2 detector) {

		return listener.onScaleBegin(detector);
	}

	@Override
	public boolean onScale(ScaleGestureDetector2 detector) {

		return listener.onScale(detector);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector2 detector) {

		listener.onScaleEnd(detector);
	}

	/**
	 * Mirrors the detectors' callbacks so that one object can receive every gesture. The boolean
	 * results are handed back to the detector that asked.
	 */
	public interface GestureListener {

		void onDown(MotionEvent event);

		boolean onSingleTap(MotionEvent event);

		boolean onScroll(MotionEvent event1, MotionEvent event2,
				float distanceX, float distanceY);

		void onLongPress(MotionEvent event);

		void onUp(MotionEvent event);

		boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY);

		boolean onRotateBegin(RotateGestureDetector detector);

		boolean onRotate(RotateGestureDetector detector);

		void onRotateEnd(RotateGestureDetector detector);

		boolean onScaleBegin(ScaleGestureDetector2 detector);

		boolean onScale(ScaleGestureDetector2 detector);

		void onScaleEnd(ScaleGestureDetector2 detector);
	}

}
