package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The AdPage of each screen that shows ads. It follows the activities through the Application's lifecycle
 * callbacks: a page hears its activity's resume and pause, and is destroyed with it.
 */
public class AdPageManager implements Application.ActivityLifecycleCallbacks {
    private static AdPageManager instance;
    /**
     * Entries leave only when their activity is destroyed. A page keyed by a context that is not
     * an activity never hears lifecycle events.
     */
    private final HashMap<Context, AdPage> pages = new HashMap<>();
    private boolean registered;

    public static synchronized AdPageManager getInstance() {
        if (instance == null) {
            instance = new AdPageManager();
        }
        return instance;
    }

    /** The page of the screen (the activity the context is), made on first use. */
    public synchronized AdPage getPage(Context context) {
        // Registers once, on the first page. If the application context is not an Application,
        // registration is retried on each call.
        if (!registered && context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
            registered = true;
        }
        // The same activity always gets the same page until it is destroyed.
        AdPage page = pages.get(context);
        if (page == null) {
            page = new AdPage();
            pages.put(context, page);
        }
        return page;
    }

    private synchronized AdPage find(Activity activity) {
        return pages.get(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AdPage page = find(activity);
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AdPage page = find(activity);
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AdPage page;
        // Removed under the lock and destroyed outside it. A later getPage for this activity makes
        // a fresh page.
        synchronized (this) {
            page = pages.remove(activity);
        }
        if (page != null) {
            page.destroy();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
