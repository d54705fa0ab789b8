package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger twist. The gesture starts when a second pointer goes down and ends when one goes up.
 * Each onRotate reports the turn since the previous accepted event: firstEvent is that event,
 * lastEvent the current one.
 */
public class RotateGestureDetector extends BaseTouchHandler {

	public interface Listener {

		boolean onRotateBegin(RotateGestureDetector detector);

		boolean onRotate(RotateGestureDetector detector);

		void onRotateEnd(RotateGestureDetector detector);
	}

	/**
	 * A move whose pressure falls below this share of the previous event's (a finger lifting) is
	 * not reported.
	 */
	private static final float PRESSURE_THRESHOLD = 0.67f;

	private final Listener listener;

	public RotateGestureDetector(Context context, Listener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onSingleTouch(int action, MotionEvent event) {
		if (action != MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() < 2) {
			return;
		}
		reset();
		firstEvent = MotionEvent.obtain(event);
		recordEvent(event);
		started = listener.onRotateBegin(this);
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
					&& listener.onRotate(this)) {
				firstEvent.recycle();
				firstEvent = MotionEvent.obtain(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			recordEvent(event);
			listener.onRotateEnd(this);
			reset();
			break;
		}
	}

	/**
	 * Turn of the line through the two pointers since the previous accepted event, in degrees
	 * within -180..180: positive when the fingers turn counter-clockwise on screen (y down).
	 */
	public float getRotationDelta() {
		double delta = Math.toDegrees(angle(firstEvent) - angle(lastEvent));
		if (delta > 180) {
			delta -= 360;
		} else if (delta < -180) {
			delta += 360;
		}
		return (float) delta;
	}

	private static double angle(MotionEvent event) {
		return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
	}
}
