package unnamed;

import com.snail.statics.SnailStaticsAPI;

/**
 * The app's event tracker: {@code EventTracker2.event(name).put(key, value).send()}. Events are
 * SnailStaticsAPI's (id 512): an open event of the same name is taken up again. Before the API is
 * initialised an event is built all the same, and send() drops it.
 */
public class EventTracker2 {
    static final int EVENT_ID = 512;

    public static Event event(String name) {
        SnailStaticsAPI api = SnailStaticsAPI.sharedInstance();
        // Never null, so callers may chain put and send without checking whether the API is ready.
        return api != null ? api.trackEvent512(name) : new Event(EVENT_ID, name);
    }
}
