package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger pinch (TwoFingerGestureDetector).
 */
public class ScaleGestureDetector2 extends TwoFingerGestureDetector {

	public interface Listener {

		boolean onScaleBegin(ScaleGestureDetector2 detector);

		boolean onScale(ScaleGestureDetector2 detector);

		void onScaleEnd(ScaleGestureDetector2 detector);
	}

	private final Listener listener;

	public ScaleGestureDetector2(Context context, Listener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected boolean onBegin() {
		return listener.onScaleBegin(this);
	}

	@Override
	protected boolean onProgress() {
		return listener.onScale(this);
	}

	@Override
	protected void onEnd() {
		listener.onScaleEnd(this);
	}

	/**
	 * Distance between the two pointers now over the distance at the previous accepted event:
	 * above 1 when the fingers spread.
	 */
	public float getScaleFactor() {
		// Pointers 100 px apart before and 150 now give 1.5. A zero earlier span gives infinity or
		// NaN, since float division does not throw.
		return span(lastEvent) / span(firstEvent);
	}

	/**
	 * Midpoint of the two pointers, in the event's coordinates.
	 */
	public float getFocusX() {
		// Taken from the latest event only; pointers at x 100 and 300 give 200.
		return (lastEvent.getX(0) + lastEvent.getX(1)) / 2;
	}

	public float getFocusY() {
		return (lastEvent.getY(0) + lastEvent.getY(1)) / 2;
	}

	/**
	 * Reads pointers 0 and 1 only, so at least two must be down.
	 */
	private static float span(MotionEvent event) {
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
