package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Events created and not yet recorded, so that a name can find its open event again. The latest
 * event of a name wins.
 */
public class EventCache {
    private final List<BaseEvent> events = new ArrayList<>();

    public synchronized void add(BaseEvent event) {
        events.add(event);
    }

    public synchronized void remove(BaseEvent event) {
        for (int i = events.size() - 1; i >= 0; i--) {
            // Compares identity, not equals, and removes every entry of the same object.
            if (events.get(i) == event) {
                events.remove(i);
            }
        }
    }

    public synchronized Event getEvent(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            BaseEvent event = events.get(i);
            if (event instanceof Event && event.matches(name)) {
                return (Event) event;
            }
        }
        return null;
    }

    /**
     * Timers and plain events are kept apart: getEvent never answers a StaticsEvent and getTimer
     * never an Event, even for the same name.
     */
    public synchronized StaticsEvent getTimer(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            BaseEvent event = events.get(i);
            if (event instanceof StaticsEvent && event.matches(name)) {
                return (StaticsEvent) event;
            }
        }
        return null;
    }
}
