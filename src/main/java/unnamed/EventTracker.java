package unnamed;

import com.module.AppApplication;
import com.snail.statics.SnailStaticsAPI;

/**
 * The statistics start that AppApplication runs: it initialises SnailStaticsAPI, after which the trackers'
 * events are recorded and uploaded.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void init() {
        SnailStaticsAPI.init(AppApplication.getAppContext());
    }
}
