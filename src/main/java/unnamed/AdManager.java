package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.snail.utilsdk.ConfigUtils;
import com.st.adsdk.NActivity;
import com.st.errorsdk.ErrorSdk;

import org.json.JSONObject;

/**
 * What the app's screens call of the ad client: start-up, loading and showing the ads of a position
 * (1001 splash, 1002/1003 home, 1088 native, 1004/1010/1089/1090 reward), the listeners of a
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
            // A missing json or missing objects become empty objects, so the getters return the
            // org.json defaults instead of throwing.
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
            // Both the config flag and AdManager2 must agree. A missing "enabled" reads as false.
            return ad.optBoolean("enabled") && AdManager2.getInstance().isEnabled();
        }

        /** The listener hears each store data tree that the store server of this config gives. */
        public void addListener(StoreDataLoader.DataLoadCallback<PageDataNode> listener) {
            com.module.store.ShopDataManager.getInstance().addListener(listener);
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

    /** Starts the ad client, then the GDPR state (which asks the started ad SDK whether GDPR applies). */
    public static void init(Application app, Context context) {
        application = app;
        // Keep this before the GDPR calls, since GDPR startup relies on the started client.
        AdSdkManager.getInstance().init(context, app);
        com.st.gdpr.GdprManager.init(context);
        com.st.gdpr.GdprManager.getInstance().startup();
    }

    /** Starts the ad client with the attached context when the app has not yet done so. */
    public static void ensureInitialized() {
        // A null adConfig is taken to mean the client has not started. Without an attached context
        // nothing happens here, and application stays null if init never ran.
        if (AdSdkManager.getInstance().adConfig == null && baseContext != null) {
            AdSdkManager.getInstance().init(baseContext, application);
        }
    }

    public static ErrorSdk getErrorSdk() {
        return ErrorSdk.getInstance();
    }

    public static synchronized Config getConfig() {
        // Built once and then cached. If it is read before the client starts, it comes from
        // baseContext and is not rebuilt later.
        if (config == null) {
            Context context = AdSdkManager.getInstance().adConfig != null ? AdSdkManager.getAppContext() : baseContext;
            // With no context at all, every setting takes its default.
            JSONObject json = context == null ? null : ConfigUtils.getConfig(context);
            config = new Config(json);
        }
        return config;
    }

    private AdModule module(int position) {
        return AdSdkManager.getInstance().findModule(position);
    }

    /**
     * Starts loading the ads of a position (AdHelper makes its module on first use, with the display filters
     * of its configuration) unless an ad waits.
     */
    public void loadAd(int position) {
        AdHelper.loadAd(position);
    }

    /** Whether an ad of the position waits and may show now; with none waiting a load starts. */
    public boolean hasAd(int position, Activity activity) {
        // Set first, so a load started here gets this activity as its context.
        NActivity.setCurrentActivity(activity);
        return AdHelper.loadAd(position);
    }

    /** Shows the native ad of the position in the container (entering with animRes), refreshed as configured. */
    public void showNativeAd(int position, ViewGroup container, int animRes) {
        AdHelper.showBannerAd(position, container, animRes);
    }

    /** Whether the user has been through the privacy policy (consent dialog answered). */
    public boolean isPrivacyDialogShown() {
        return GdprManager.getInstance().isPolicyDisplayed();
    }

    /** Opens the privacy settings page. */
    public void openPrivacyPolicy(Activity activity) {
        GdprManager.getInstance().showPrivacy(activity);
    }

    /** Shows the waiting full-screen ad of the position; false when none could show. */
    public boolean showAd(int position, Activity activity) {
        // Set before showing, so the ad SDK and any load started by show() use this activity.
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
        // Added before the show, so this listener hears that show's outcome. Player listeners are
        // cleared after each dispatch, so one is needed per show.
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
        // An ad already on screen counts as success, and no second one is shown.
        return module.isShowing() || module.show();
    }

    public void addListener(int position, ControlListener listener) {
        // With no module yet, a load is started before the listener is added.
        if (module(position) == null) {
            AdHelper.loadAd(position);
        }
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
