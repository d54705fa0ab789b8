package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.snail.statics.SnailStaticsAPI;

/**
 * Times every activity from create to destroy (the time it was resumed) and reports it as an
 * "activity" event (id 113); tells the API when the app comes to the foreground or leaves it, and
 * the config's receiver when the last activity is gone.
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
    static final int ACTIVITY_EVENT_ID = 113;
    private final SnailStaticsAPI api;
    /**
     * created counts live activities and started counts visible ones. Each rises and falls with
     * its lifecycle pair.
     */
    private int created;
    private int started;

    public ActivityMonitor(SnailStaticsAPI api) {
        this.api = api;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
        api.trackActivityEventCreate(ACTIVITY_EVENT_ID, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first started activity marks the app active. Switching between activities keeps
        // the count above 0.
        if (++started == 1) {
            api.appBecomeActive();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        api.trackActivityEventResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        api.trackActivityEventPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the count reaches 0, no activity is visible, so the app counts as in the
        // background.
        if (--started == 0) {
            api.appEnterBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        api.trackActivityEventDestroy(activity);
        // The receiver is looked up at this moment. With none set, the event is dropped.
        if (--created == 0) {
            ActivityEventListener receiver = api.getConfig().getReceiver();
            if (receiver != null) {
                receiver.onFinish();
            }
        }
    }
}
