package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger twist (TwoFingerGestureDetector).
 */
public class RotateGestureDetector extends TwoFingerGestureDetector {

	public interface Listener {

		boolean onRotateBegin(RotateGestureDetector detector);

		boolean onRotate(RotateGestureDetector detector);

		void onRotateEnd(RotateGestureDetector detector);
	}

	private final Listener listener;

	public RotateGestureDetector(Context context, Listener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected boolean onBegin() {
		return listener.onRotateBegin(this);
	}

	@Override
	protected boolean onProgress() {
		return listener.onRotate(this);
	}

	@Override
	protected void onEnd() {
		listener.onRotateEnd(this);
	}

	/**
	 * Turn of the line through the two pointers since the previous accepted event, in degrees
	 * within -180..180: positive when the fingers turn counter-clockwise on screen (y down).
	 */
	public float getRotationDelta() {
		// Wraps the result into -180..180: a first angle of 170 and a last of -170 give 340,
		// returned as -20.
		double delta = Math.toDegrees(angle(firstEvent) - angle(lastEvent));
		if (delta > 180) {
			delta -= 360;
		} else if (delta < -180) {
			delta += 360;
		}
		return (float) delta;
	}

	private static double angle(MotionEvent event) {
		// Reads pointers 0 and 1 only, so two pointers must be down; the result is in radians.
		return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
	}
}
