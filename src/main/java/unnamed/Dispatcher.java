package unnamed;

/**
 * Decides whether an event is queued at all.
 */
public interface Dispatcher {
    /**
     * Called for each event. False means the event is never queued or uploaded.
     */
    boolean accept(BaseEvent event);
}
