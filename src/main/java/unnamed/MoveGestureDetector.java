package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * One-finger gestures: down, single tap, scroll, long press, fling and up. firstEvent holds the
 * down of the current gesture; started is true from that down until the up or cancel.
 */
public class MoveGestureDetector extends BaseTouchHandler {

	public interface Listener {

		boolean onDown(MotionEvent event);

		boolean onSingleTap(MotionEvent event);

		boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY);

		void onLongPress(MotionEvent event);

		void onUp(MotionEvent event);

		boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY);
	}

	private final Listener listener;
	private final Handler handler;
	/**
	 * When true, nothing scrolls while more than one pointer is down.
	 */
	private final boolean ignoreMultitouch;
	private final int touchSlopSquare;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private VelocityTracker velocityTracker;
	/**
	 * True while the gesture has stayed within the touch slop of its down and no second pointer
	 * came: the up is then a tap.
	 */
	private boolean inTapRegion;
	private boolean inLongPress;
	private float lastFocusX;
	private float lastFocusY;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			inTapRegion = false;
			inLongPress = true;
			listener.onLongPress(firstEvent);
		}
	};

	public MoveGestureDetector(Context context, Listener listener, Handler handler, boolean ignoreMultitouch) {
		super(context);
		this.listener = listener;
		// A handler of its own on the given looper (main looper for null), so removing the long
		// press only touches this detector's post.
		this.handler = new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper());
		this.ignoreMultitouch = ignoreMultitouch;
		ViewConfiguration config = ViewConfiguration.get(context);
		int touchSlop = config.getScaledTouchSlop();
		// Distances are compared squared to avoid a square root, e.g. a slop of 8 px gives 64.
		touchSlopSquare = touchSlop * touchSlop;
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onSingleTouch(int action, MotionEvent event) {
		if (action != MotionEvent.ACTION_DOWN) {
			return;
		}
		// A copy, since the event passed in is recycled after dispatch and firstEvent is kept for
		// the whole gesture.
		firstEvent = MotionEvent.obtain(event);
		started = true;
		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		lastFocusX = event.getX();
		lastFocusY = event.getY();
		inTapRegion = true;
		inLongPress = false;
		// The long press fires only if the finger stays down and within the slop for the tap
		// timeout plus the long-press timeout.
		handler.postDelayed(longPress, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
		listener.onDown(event);
	}

	@Override
	protected void onMultiTouch(int action, MotionEvent event) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A down without the up of the previous gesture starts a new one.
			end();
			onSingleTouch(action, event);
			return;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger is no tap and no long press.
			inTapRegion = false;
			handler.removeCallbacks(longPress);
			// velocityTracker is made only by a down, so these cases depend on a down having come
			// first.
			velocityTracker.addMovement(event);
			updateFocus(event, -1);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			velocityTracker.addMovement(event);
			// The scroll goes on from the fingers that stay down, without a jump.
			updateFocus(event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(event);
			// After a long press moves are still tracked, but nothing scrolls.
			if (inLongPress || (ignoreMultitouch && event.getPointerCount() > 1)) {
				break;
			}
			float focusX = focusX(event, -1);
			float focusY = focusY(event, -1);
			// Last minus current: moving left by 10 px, from 100 to 90, gives distanceX 10.
			float distanceX = lastFocusX - focusX;
			float distanceY = lastFocusY - focusY;
			if (inTapRegion) {
				float dx = focusX - firstEvent.getX();
				float dy = focusY - firstEvent.getY();
				// lastFocus stays at the down until the slop is left, so the first scroll carries
				// the whole move, e.g. -10 px rather than the last step.
				if (dx * dx + dy * dy <= touchSlopSquare) {
					break;
				}
				inTapRegion = false;
				handler.removeCallbacks(longPress);
			} else if (Math.abs(distanceX) < 1 && Math.abs(distanceY) < 1) {
				break;
			}
			listener.onScroll(firstEvent, event, distanceX, distanceY);
			lastFocusX = focusX;
			lastFocusY = focusY;
			break;
		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPress);
			velocityTracker.addMovement(event);
			if (inTapRegion) {
				listener.onSingleTap(event);
			} else if (!inLongPress) {
				// The fling uses the pointer at index 0 of the up event.
				int pointerId = event.getPointerId(0);
				// Velocity in pixels per second, capped at the system maximum.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocityX = velocityTracker.getXVelocity(pointerId);
				float velocityY = velocityTracker.getYVelocity(pointerId);
				if (Math.abs(velocityX) > minFlingVelocity || Math.abs(velocityY) > minFlingVelocity) {
					listener.onFling(firstEvent, event, velocityX, velocityY);
				}
			}
			// onUp is called on every up, after any tap or fling.
			listener.onUp(event);
			end();
			break;
		case MotionEvent.ACTION_CANCEL:
			end();
			break;
		}
	}

	private void end() {
		handler.removeCallbacks(longPress);
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		reset();
	}

	private void updateFocus(MotionEvent event, int skipIndex) {
		lastFocusX = focusX(event, skipIndex);
		lastFocusY = focusY(event, skipIndex);
	}

	/**
	 * Mean x of the pointers, leaving out the one at skipIndex (the pointer going up), or none for
	 * -1.
	 */
	private static float focusX(MotionEvent event, int skipIndex) {
		float sum = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skipIndex) {
				sum += event.getX(i);
				count++;
			}
		}
		// The mean of the pointers, e.g. x 100 and 300 give 200, or 100 when index 1 is skipped.
		return sum / count;
	}

	private static float focusY(MotionEvent event, int skipIndex) {
		float sum = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skipIndex) {
				sum += event.getY(i);
				count++;
			}
		}
		return sum / count;
	}
}
