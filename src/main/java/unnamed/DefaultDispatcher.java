package unnamed;

import android.text.TextUtils;

/**
 * Accepts every event that has a name and a positive id: without them the collector cannot file
 * it.
 */
public class DefaultDispatcher implements Dispatcher {
    public DefaultDispatcher(StaticsConfig config) {
    }

    @Override
    public boolean accept(BaseEvent event) {
        // Refused if the id is 0 or below, or the name is null or empty.
        return event.getEventId() > 0 && !TextUtils.isEmpty(event.getName());
    }
}
