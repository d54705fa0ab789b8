package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.snail.utilsdk.ConfigUtils;
import com.st.ad.adSdk.configure.AdConfig;
import com.st.adsdk.NActivity;
import com.st.errorsdk.ErrorSdk;

import org.json.JSONObject;

/**
 * What the app's screens call of the ad client: start-up, loading and showing the ads of a position
 * (1001 splash, 1002/1003 home, 1004 interstitial, 1088 native, 1010/1089/1090 reward), the listeners of a
 * position, the error SDK and the server settings of the app config.
 */
public class AdManager {
    private static AdManager instance;
    private static Context baseContext;
    private static Application application;
    private static Config config;

    /** Server settings of the app config (object "store") and whether ads are on ("ad.enabled"). */
    public static class Config {
        private final JSONObject store;
        private final JSONObject ad;

        Config(JSONObject json) {
            JSONObject store = json == null ? null : json.optJSONObject("store");
            JSONObject ad = json == null ? null : json.optJSONObject("ad");
            this.store = store == null ? new JSONObject() : store;
            this.ad = ad == null ? new JSONObject() : ad;
        }

        public String getApiKey() {
            return store.optString("apiKey");
        }

        public String getBaseUrl() {
            return store.optString("baseUrl");
        }

        public boolean isEnabled() {
            return ad.optBoolean("enabled") && AdManager2.getInstance().isEnabled();
        }
    }

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Called from Application.attachBaseContext: keeps the context for a start before onCreate. */
    public static void attach(Context base) {
        baseContext = base;
    }

    public static void init(Application app, Context context) {
        application = app;
        AdSdkManager.getInstance().init(context, app);
    }

    /** Starts the ad client with the attached context when the app has not yet done so. */
    public static void ensureInitialized() {
        if (AdSdkManager.getInstance().adConfig == null && baseContext != null) {
            AdSdkManager.getInstance().init(baseContext, application);
        }
    }

    public static ErrorSdk getErrorSdk() {
        return ErrorSdk.getInstance();
    }

    public static synchronized Config getConfig() {
        if (config == null) {
            Context context = AdSdkManager.getInstance().adConfig != null ? AdSdkManager.getAppContext() : baseContext;
            JSONObject json = context == null ? null : ConfigUtils.getConfig(context);
            config = new Config(json);
        }
        return config;
    }

    private AdModule module(int position) {
        return AdSdkManager.getInstance().findModule(position);
    }

    /** The module of a position that the configuration has and enables, made on first use; else null. */
    private AdModule createModule(int position) {
        AdConfig config = AdSdkManager.getInstance().getModule(position);
        if (config == null || !config.isEnabled()) {
            return null;
        }
        return AdSdkManager.getInstance().createModule(position, config.placementId, null);
    }

    /** Starts loading the ads of a position. */
    public void loadAd(int position) {
        AdModule module = createModule(position);
        if (module != null) {
            module.load();
        }
    }

    /** Whether an ad of the position waits and may show now; with none waiting a load starts. */
    public boolean hasAd(int position, Activity activity) {
        NActivity.setCurrentActivity(activity);
        loadAd(position);
        return AdSdkManager.getInstance().isModuleReady(position);
    }

    /** Shows the waiting full-screen ad of the position; false when none could show. */
    public boolean showAd(int position, Activity activity) {
        NActivity.setCurrentActivity(activity);
        AdModule module = module(position);
        return module != null && module.show();
    }

    /** Shows the ad and tells the listener whether the user earned the reward. */
    public boolean showAd(int position, Activity activity, PlayerStateListener listener) {
        AdModule module = module(position);
        if (module == null) {
            return false;
        }
        module.addPlayerListener(listener);
        return showAd(position, activity);
    }

    /**
     * Adds the listener (an AdCallbackWrapper for the reward) to the position and shows its ad, unless one
     * of its ads is on screen already.
     */
    public boolean showAd(int position, ControlListener listener) {
        AdModule module = module(position);
        if (module == null) {
            return false;
        }
        module.addListener(listener);
        return module.isShowing() || module.show();
    }

    public void addListener(int position, ControlListener listener) {
        createModule(position);
        AdSdkManager.getInstance().addListener(position, listener);
    }

    public void removeListener(int position, ControlListener listener) {
        AdSdkManager.getInstance().removeListener(position, listener);
    }

    /** Drops the waiting ads of every position. */
    public void destroy() {
        for (Integer position : AdSdkManager.getInstance().getModules().keySet()) {
            AdSdkManager.getInstance().resetModule(position);
        }
    }
}
