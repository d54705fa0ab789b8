package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities, oldest first: an activity joins when created, moves to the end
 * when it resumes and leaves when destroyed, so the last one is the one on top.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * Static and shared across threads, so every access locks on the list itself.
     */
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * A copy of the live activities, oldest first.
     */
    public static List<Activity> getActivities() {
        synchronized (activities) {
            // A copy, so callers can iterate while activities come and go.
            return new ArrayList<>(activities);
        }
    }

    /**
     * The activity on top, or null when none is alive.
     */
    public static Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (activities) {
            // Only an activity already in the list moves. One resumed without having been seen
            // created is not added.
            if (activities.remove(activity)) {
                activities.add(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            // Removing an activity that is not in the list changes nothing.
            activities.remove(activity);
        }
    }
}
