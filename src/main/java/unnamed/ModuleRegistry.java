package unnamed;

import android.app.Application;

/**
 * Holds the Application for the app's modules; activity lifecycle callbacks registered here are
 * registered on it.
 */
public class ModuleRegistry {

    private static ModuleRegistry instance;

    private Application application;

    /**
     * Created on first use; synchronized so that one instance is made.
     */
    public static synchronized ModuleRegistry getInstance() {
        if (instance == null) {
            instance = new ModuleRegistry();
        }
        return instance;
    }

    public void register(Application application) {
        // Kept for register(callbacks); a later call replaces it.
        this.application = application;
    }

    /**
     * register(Application) must have run first.
     */
    public void register(Application.ActivityLifecycleCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }
}
