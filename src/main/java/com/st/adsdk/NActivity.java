package com.st.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The blank activity the ad SDK starts when a full-screen ad needs an Activity and the app has none at hand.
 * On create it announces itself with the broadcast "wait.nactivity.start" that MopubRequest waits for.
 */
public class NActivity extends Activity {
    /**
     * Weak references, so these statics never keep a finished activity alive.
     */
    private static WeakReference<NActivity> instance;
    private static WeakReference<Activity> current;

    public static NActivity getInstance() {
        return instance == null ? null : instance.get();
    }

    /** The running NActivity, else the last activity the ad SDK was handed. */
    public static Activity getCurrentActivity() {
        NActivity activity = getInstance();
        if (activity != null) {
            // A running NActivity wins over the activity handed in last.
            return activity;
        }
        return current == null ? null : current.get();
    }

    public static void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        // Sent after instance is set, so a receiver of the broadcast already finds the activity
        // through getInstance.
        sendBroadcast(new Intent("wait.nactivity.start"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only its own reference. A newer NActivity created before this one is destroyed
        // stays registered.
        if (getInstance() == this) {
            instance = null;
        }
    }
}
