package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger pinch. The gesture starts when a second pointer goes down and ends when one goes up.
 * Each onScale reports the change since the previous accepted event: firstEvent is that event,
 * lastEvent the current one.
 */
public class ScaleGestureDetector2 extends BaseTouchHandler {

	public interface Listener {

		boolean onScaleBegin(ScaleGestureDetector2 detector);

		boolean onScale(ScaleGestureDetector2 detector);

		void onScaleEnd(ScaleGestureDetector2 detector);
	}

	/**
	 * A move whose pressure falls below this share of the previous event's (a finger lifting) is
	 * not reported.
	 */
	private static final float PRESSURE_THRESHOLD = 0.67f;

	private final Listener listener;

	public ScaleGestureDetector2(Context context, Listener listener) {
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
		started = listener.onScaleBegin(this);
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
					&& listener.onScale(this)) {
				firstEvent.recycle();
				firstEvent = MotionEvent.obtain(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			recordEvent(event);
			listener.onScaleEnd(this);
			reset();
			break;
		}
	}

	/**
	 * Distance between the two pointers now over the distance at the previous accepted event:
	 * above 1 when the fingers spread.
	 */
	public float getScaleFactor() {
		return span(lastEvent) / span(firstEvent);
	}

	/**
	 * Midpoint of the two pointers, in the event's coordinates.
	 */
	public float getFocusX() {
		return (lastEvent.getX(0) + lastEvent.getX(1)) / 2;
	}

	public float getFocusY() {
		return (lastEvent.getY(0) + lastEvent.getY(1)) / 2;
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
