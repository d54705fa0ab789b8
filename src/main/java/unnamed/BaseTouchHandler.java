package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Subclasses must set firstEvent and started. This class only clears them, in reset.
 */
public abstract class BaseTouchHandler {
	/**
	 * Context
	 */
	protected final Context context;

	/**
	 * Pressure of firstEvent
	 */
	protected float initialPressure;

	/**
	 * Pressure of the most recently recorded event
	 */
	protected float pressure;

	/**
	 * Earlier MotionEvent that the recorded event is compared with.
	 * Set to null on reset
	 */
	protected MotionEvent firstEvent;

	/**
	 * MotionEvent object from the last recorded event.
	 * Set to null on reset
	 */
	protected MotionEvent lastEvent;

	/**
	 * Whether the gesture is ongoing.
	 */
	protected boolean started;

	/**
	 * Event time of the recorded event minus the event time of firstEvent.
	 */
	protected long eventTimeDelta;

	public BaseTouchHandler(Context context) {
		this.context = context;
	}

	/**
	 * Handles a touch event.
	 *
	 * @param event The motion event.
	 * @return Always true.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits, so pointer down and up events compare equal to
		// their plain constants.
		int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
		if (!started) {
			// No gesture in progress
			onSingleTouch(maskedAction, event);
		} else {
			// Gesture in progress
			onMultiTouch(maskedAction, event);
		}

		return true;
	}

	/**
	 * Called while no gesture is in progress
	 * @param action Masked action of MotionEvent
	 * @param event MotionEvent object
	 */
	protected abstract void onSingleTouch(int action, MotionEvent event);

	/**
	 * Called while a gesture is in progress
	 * @param action Masked action of MotionEvent
	 * @param event MotionEvent object
	 */
	protected abstract void onMultiTouch(int action, MotionEvent event);

	/**
	 * Stores a copy of the event as lastEvent and updates the time delta and pressures.
	 * @param event the event to record
	 */
	protected void recordEvent(MotionEvent event) {
		// firstEvent must already be set, because its time and pressure are the baseline here.
		MotionEvent firstEvent    = this.firstEvent;

		if (lastEvent != null) {
			// The previous copy is recycled before it is replaced, since obtain takes events from
			// a pool that expects them back.
			lastEvent.recycle();
			lastEvent = null;
		}

		lastEvent = MotionEvent.obtain(event);

		eventTimeDelta = event.getEventTime() - firstEvent.getEventTime();

		// Pressure is read at the action's pointer index, not at pointer 0.
		pressure = event.getPressure(event.getActionIndex());
		initialPressure = firstEvent.getPressure(firstEvent.getActionIndex());
	}

	/**
	 * Recycles the stored events and ends the gesture.
	 */
	protected void reset() {
		// Both stored copies are recycled, so no pooled event outlives the gesture.
		if (firstEvent != null) {
			firstEvent.recycle();
			firstEvent = null;
		}

		if (lastEvent != null) {
			lastEvent.recycle();
			lastEvent = null;
		}

		started = false;
	}

}
