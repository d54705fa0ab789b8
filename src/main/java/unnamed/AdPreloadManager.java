/*
 * Runs a single preload pass: for every module config with preloadEnabled set, it asks AdManager
 * to load that position.
 */
package unnamed;

import android.content.Context;

import com.st.ad.adSdk.configure.AdConfigure;
import com.st.ad.adSdk.configure.AdConfig;

/** Loads, once the SDK is up, the modules whose configuration asks for preloading. */
public class AdPreloadManager {
    private static AdPreloadManager instance;
    private boolean started;

    private AdPreloadManager() {
    }

    public static synchronized AdPreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreloadManager();
        }
        return instance;
    }

    public synchronized void start() {
        // Further calls do nothing, so the configs are scanned only once per process.
        if (started) {
            return;
        }
        started = true;
        for (AdConfig config : AdConfigure.getInstance().getModuleConfigs().values()) {
            if (config.preloadEnabled) {
                AdManager.getInstance().loadAd(config.position);
            }
        }
    }
}
