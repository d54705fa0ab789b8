package unnamed;

import android.content.Context;

import com.st.ad.adSdk.configure.AdConfigure;
import com.st.adsdk.AdItem;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each ad module its control info (the platform configs to try). The info comes from the modules of
 * the ad configuration in the app config and is cached per module with the time it was read.
 */
public class AdControlManager {
    private static AdControlManager instance;
    private final Map<Integer, AdControlInfo> cache = new HashMap<>();

    public interface ControlInfoListener {
        void onControlInfoLoaded(AdControlInfo controlInfo, String errMessage);
    }

    private AdControlManager() {
    }

    /**
     * The context is not used; a single instance is shared.
     */
    public static synchronized AdControlManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdControlManager();
        }
        return instance;
    }

    /** The cached info of a module if it is younger than cacheTime ms, else null. */
    public synchronized AdControlInfo getCachedControlInfo(int moduleId, long cacheTime) {
        AdControlInfo info = cache.get(moduleId);
        // Stale once its age exceeds cacheTime. For example, info read at 1000 with a cacheTime of
        // 500 returns null from 1501 on.
        if (info == null || System.currentTimeMillis() - info.time > cacheTime) {
            return null;
        }
        return info;
    }

    public void requestControlInfo(AdItem item, ControlInfoListener listener) {
        JSONObject module = AdConfigure.getInstance().getControlJson(item.getModuleId());
        if (module == null) {
            // A module missing from the configuration is reported as an error, and nothing is
            // cached.
            listener.onControlInfoLoaded(null, "no ad module " + item.getModuleId() + " in the configuration");
            return;
        }
        AdControlInfo info = new AdControlInfo(item.getModuleId(), module);
        synchronized (this) {
            // The new info replaces any cached one and restarts its age.
            cache.put(item.getModuleId(), info);
        }
        // The listener is called outside the lock, on the caller's thread, with the module's "msg"
        // or "".
        listener.onControlInfoLoaded(info, module.optString("msg"));
    }
}
