/*
 * Static access to the GuardSdk singleton: install forwards the application to it, the application
 * argument does not select the instance, and isDisabled returns false for every context.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

public final class ProcessGuard {
    public static boolean isDisabled(Context context) {
        return false;
    }

    public static GuardSdk getSdkInstance(Application application) {
        return GuardSdk.INSTANCE;
    }

    public static void install(Application application) {
        getSdkInstance(application).install(application);
    }
}
