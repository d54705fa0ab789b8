package unnamed;

import android.content.Context;

import com.module.AppApplication;
import com.snail.statics.SnailStaticsAPI;
import com.st.channeltrack.ChannelTracker;

/**
 * The statistics start that AppApplication runs: the channel tracking first (the statistics config
 * takes the install's stored channel values when built; ChannelTrackInitializer registers new ones as
 * they arrive), then SnailStaticsAPI over FirebaseLaunchTracker's config, after which the trackers'
 * events are recorded and uploaded and the app's active/alive reports also go to Firebase.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void init() {
        Context context = AppApplication.getAppContext();
        // The order matters: channel tracking starts before the statistics config is built.
        ChannelTracker.init(context, new ChannelTrackInitializer());
        // Events sent before this call are dropped, not kept for later.
        SnailStaticsAPI.init(new FirebaseLaunchTracker(context, null));
    }
}
