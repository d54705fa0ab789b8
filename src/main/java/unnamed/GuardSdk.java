package unnamed;

import android.app.Application;

/**
 * The process guard of this app process (ProcessGuard.getSdkInstance): installed once with the
 * Application; a later install keeps the first one.
 */
public enum GuardSdk {
    INSTANCE;

    private Application application;

    /**
     * Synchronized, so two racing installs cannot both set it. The first Application wins.
     */
    synchronized void install(Application application) {
        if (this.application == null) {
            this.application = application;
        }
    }
}
