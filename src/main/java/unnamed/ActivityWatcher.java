/*
 * Logs each lifecycle step of every activity at debug level under the tag ActivityWatcher, as the
 * activity's name followed by the step. It keeps no state between callbacks, so an activity
 * created before these callbacks are in place is simply logged from its next step on.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import com.snail.utilsdk.LogUtils;

/**
 * Logs each screen's way through its lifecycle, named by its page name (PageInfoProvider) or else by
 * its class.
 */
public class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityWatcher";

    private static String nameOf(Activity activity) {
        String name = null;
        if (activity instanceof PageInfoProvider) {
            name = ((PageInfoProvider) activity).getPageName();
        }
        // A null page name falls back to the simple class name, which is empty for an anonymous
        // class.
        return name != null ? name : activity.getClass().getSimpleName();
    }

    private static void log(Activity activity, String state) {
        LogUtils.logDebug(TAG, nameOf(activity) + " " + state);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A non-null saved state means the system is rebuilding the activity, so it is logged as
        // re-created.
        log(activity, savedInstanceState == null ? "created" : "re-created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "stopped");
    }

    /**
     * Saving state is deliberately not logged.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
