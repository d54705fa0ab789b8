package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Base of the two-finger detectors. The gesture starts when a second pointer goes down and ends when
 * one goes up. Each progress step reports the change since the previous accepted event: firstEvent is
 * that event, lastEvent the current one.
 */
public abstract class TwoFingerGestureDetector extends BaseTouchHandler {

	/**
	 * A move whose pressure falls below this share of the previous event's (a finger lifting) is
	 * not reported.
	 */
	private static final float PRESSURE_THRESHOLD = 0.67f;

	public TwoFingerGestureDetector(Context context) {
		super(context);
	}

	/** The listener's begin call: false declines the gesture. */
	protected abstract boolean onBegin();

	/** The listener's progress call: true accepts the step, which becomes the next step's start. */
	protected abstract boolean onProgress();

	/**
	 * Called on a finger up or a cancel; the state is reset right after.
	 */
	protected abstract void onEnd();

	@Override
	protected void onSingleTouch(int action, MotionEvent event) {
		// Only a second finger going down starts a gesture. Every other single-touch event is
		// ignored.
		if (action != MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() < 2) {
			return;
		}
		// Starts from a cleared state before keeping this event.
		reset();
		// A copy, because the system reuses the dispatched event object.
		firstEvent = MotionEvent.obtain(event);
		recordEvent(event);
		started = onBegin();
		if (!started) {
			reset();
		}
	}

	@Override
	protected void onMultiTouch(int action, MotionEvent event) {
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			recordEvent(event);
			// Events without a pressure reading (0) are always taken.
			if ((initialPressure <= 0 || pressure / initialPressure > PRESSURE_THRESHOLD)
					&& onProgress()) {
				// The old start copy is recycled before the current event replaces it.
				firstEvent.recycle();
				firstEvent = MotionEvent.obtain(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			recordEvent(event);
			// One finger up ends the whole gesture, even while other fingers stay down.
			onEnd();
			reset();
			break;
		}
	}
}
