/*
 * Sets up several ad SDKs from one JSON configuration and keeps per-position ad modules that all
 * draw ads from one shared ad store. init runs once. It reads the config into adConfig and two
 * static values, starts MoPub and Audience Network at once, and starts AppLovin and Mintegral
 * three seconds later on the calling thread's looper. It then starts the AdBridge from BaseSdk if
 * one exists. The Audience Network, AppLovin and Mintegral steps probe with Class.forName and
 * catch Throwable, so a library that is absent at runtime is skipped; MoPub is called directly.
 * Modules are made by createModule and looked up by position through the scene-keyed helpers.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.snail.utilsdk.ConfigUtils;
import com.snail.utilsdk.LogUtils;
import com.st.basesdk.BaseSdk;
import com.st.basesdk.SdkInitListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Module manager: initializes the ad SDKs and tracks ad modules and ad stores.
 */
public class AdSdkManager {
    /**
     * Created lazily by getInstance; getAppContext reads it without creating it, so getInstance
     * must have run, and appContext stays null until init.
     */
    protected static AdSdkManager instance;
    private Context appContext;
    /**
     * Set before any other init step so a second init call returns at once; it is never cleared,
     * so init cannot be rerun with a different context.
     */
    private boolean initialized;

    /**
     * Maps positions to AdModule instances; filled by createModule and emptied per position by
     * removeModule.
     */
    protected ModuleRegistry2 moduleRegistry = new ModuleRegistry2();
    /**
     * One store shared by every module created here, and the store that getAd, pollAd and
     * clearSlot read or clear.
     */
    protected AdStore adStore = new DefaultAdStore();

    /**
     * Static copy of the wb.dt config value; stays -1 when the config has no wb object or no dt
     * key.
     */
    public static int wbDtValue = -1;
    public static int rewardServerId = -1;

    public boolean testMode;
    public boolean adsEnabled;
    public com.st.ad.adSdk.configure.AdConfigure adConfig;

    private AdSdkManager() {}

    public static synchronized AdSdkManager getInstance() {
        if (instance == null) {
            instance = new AdSdkManager();
        }
        return instance;
    }

    public static Context getAppContext() {
        return instance.appContext;
    }

    public void init(final Context context, Application app) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.appContext = context;

        // Order matters: loadAdConfig must run before initMoPub and initMintegral, which read
        // moPubAdUnitId, mtgId and mtgKey from adConfig.
        JSONObject cfgJson = ConfigUtils.getConfig(context);
        loadAdConfig(cfgJson);
        readWbConfig(cfgJson);
        readRewardConfig(cfgJson);
        initMoPub(context);
        initFacebookAds(context);
        // AppLovin and Mintegral start after a delay, so they are not yet initialized when init
        // returns.
        initDelayed(context);

        AdBridge commonSdk = BaseSdk.getInstance().getAdBridge();
        if (commonSdk != null) {
            commonSdk.start(context, app);
        }
    }

    private void initDelayed(final Context context) {
        // new Handler() binds to the calling thread's Looper, so init must be called from a thread
        // that has one, such as the main thread; otherwise the constructor throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initAppLovin(context);
                initMintegral(context);
            }
        }, 3000);
    }

    public static void initFacebookAds(Context context) {
        String className = "com.facebook.ads.AudienceNetworkAds";
        try {
            // Probes the class first so that an app built without Audience Network throws inside
            // the try, and the error is ignored instead of failing init.
            Class.forName(className);
            AudienceNetworkAds.initialize(context);
        } catch (Throwable e) {
            //ignore
        }
    }

    public static void initAppLovin(Context context) {
        String className = "com.applovin.sdk.AppLovinSdk";
        String upsdkName = "com.up.ads.UPAdsSdk";
        try {
            Class.forName(className);
            try {
                // AppLovin is initialized only when UPAdsSdk cannot be loaded; if that class is
                // present the inner catch is never reached and AppLovin is not initialized here.
                Class.forName(upsdkName);
            } catch (Throwable e) {
                AppLovinSdk.initializeSdk(context);
                if (LogUtils.isLogEnabled()) {
                    LogUtils.logDebug("AdModule", "AppLovinSdk--initializeSdk");
                }
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    private void initMoPub(final Context context) {
        // Unlike the other SDK steps this one has no try/catch, so an exception here propagates
        // out of init.
        SdkConfiguration config = new SdkConfiguration.Builder(this.adConfig.moPubAdUnitId).build();
        MoPub.initializeSdk(context, config, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Reposts to the main looper so onSdkInitialized runs on the main thread whatever
                // thread delivered the callback; the listener is fetched at that moment, so one
                // registered after init is still notified.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SdkInitListener adListener = BaseSdk.getInstance().getListeners().getSdkInitListener();
                        if (adListener != null) {
                            adListener.onSdkInitialized();
                        }
                    }
                });
            }
        });
    }

    private void initMintegral(Context context) {
        try {
            Class.forName("com.mintegral.msdk.MIntegralSDK");
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            // Both mtgId and mtgKey must be non-empty; if either is null or empty, a warning is
            // logged and Mintegral is skipped.
            if (TextUtils.isEmpty(this.adConfig.mtgId) || TextUtils.isEmpty(adConfig.mtgKey)) {
                LogUtils.logWarn("com.st.ad.adsdk.t.AdController", "init Mintegral SDK needs configure mtgID and mtgKey in json file");
                return;
            }
            Map<String, String> map = sdk.getMTGConfigurationMap(this.adConfig.mtgId, this.adConfig.mtgKey);
            sdk.initAsync(map, context);
            if (LogUtils.isLogEnabled()) {
                LogUtils.logDebug("com.st.ad.adsdk.t.AdController", "MtgSdk--initializeSdk");
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    private void loadAdConfig(JSONObject json) {
        this.adConfig = com.st.ad.adSdk.configure.AdConfigure.getInstance();
        this.adConfig.parse(json);
        if (LogUtils.isLogEnabled()) {
            LogUtils.logInfo("com.st.ad.adsdk.t.AdController", "AdConfigure:" + adConfig.toString());
        }
    }

    private void readWbConfig(JSONObject json) {
        JSONObject wbJson = json.optJSONObject("wb");
        if (wbJson != null) {
            wbDtValue = wbJson.optInt("dt", -1);
        }
    }

    private void readRewardConfig(JSONObject json) {
        JSONObject rewardJson = json.optJSONObject("rewardInterval");
        if (rewardJson != null) {
            rewardServerId = rewardJson.optInt("serverId",-1);
        }
    }

    public com.st.ad.adSdk.configure.AdConfig getModule(int position) {
        if (adConfig == null) {
            return null;
        }
        // HashMap lookup by the boxed position; returns null when there is no module config for
        // it.
        return adConfig.getModuleConfigs().get(position);
    }

    public HashMap<Integer, com.st.ad.adSdk.configure.AdConfig> getModules() {
        if (adConfig == null) {
            return null;
        }
        return adConfig.getModuleConfigs();
    }

    public String getConfigKey() {
        if (adConfig == null) {
            return "";
        }
        return adConfig.moPubAdUnitId;
    }

    public void setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * Synchronized so that concurrent calls for one position create only one module. An existing
     * module is returned as is, its scene is not changed, and the listener gets onModuleUpdated
     * instead of onModuleCreated.
     */
    public synchronized AdModule createModule(int position, final int scene, AdModuleListener listener) {
        AdModule module = findModule(position);
        if (module != null) {
            if (listener != null) {
                listener.onModuleUpdated(module);
            }
            return module;
        }
        // Every new module gets the same adStore instance held by this manager.
        module = new AdModule(position, scene, adStore);
        moduleRegistry.put(position, module);
        if (listener != null) {
            listener.onModuleCreated(module);
        }
        return module;
    }

    /**
     * Returns null when nothing is registered for position; either outcome is logged only when
     * logging is on.
     */
    public AdModule findModule(int position) {
        AdModule module = moduleRegistry.get(position);
        if (module == null) {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logDebug("com.st.ad.adsdk.t.AdController", "positon:" + position + "-ad module no config");
            }
       } else {
            if (LogUtils.isLogEnabled()) {
                LogUtils.logDebug("com.st.ad.adsdk.t.AdController", "module:" + module.toString());
            }
        }
        return module;
    }

    public boolean isModuleReady(int scene) {
        return checkModule(scene, true);
    }

    /**
     * The scene value is used as the registry key; a missing module counts as not ready, otherwise
     * the module's isReady decides with checkDisplay passed through.
     */
    public boolean checkModule(int scene, boolean checkDisplay) {
        AdModule m = findModule(scene);
        if (m != null) {
            return m.isReady(checkDisplay);
        }
        return false;
    }

    /**
     * Like removeListener and resetModule, does nothing when no module is registered under scene.
     */
    public void addListener(int scene, ControlListener listener) {
        AdModule module = findModule(scene);
        if (module == null) {
            return;
        }
        module.addListener(listener);
    }

    public void removeListener(int scene, ControlListener listener) {
        AdModule module = findModule(scene);
        if (module == null) {
            return;
        }
        module.removeListener(listener);
    }

    public void resetModule(int scene) {
        AdModule module = findModule(scene);
        if (module == null) {
            return;
        }
        module.reset();
    }

    /**
     * Returns an ad for the given scene from the ad store, or null if none is available.
     * @param scene
     * @return
     */
    public AdSource getAd(int scene) {
        return pollAd(scene, true);
    }

    /**
     * With checkDisplayCount true, the store's nextAd picks the ad. With false, it peeks at the
     * first entry of the scene's list without removing it: a list [a, b] returns a and keeps both,
     * while a null or empty list returns null.
     */
    public AdSource pollAd(int scene, boolean checkDisplayCount) {
        if (checkDisplayCount) {
            return adStore.nextAd(scene);
        } else {
            CopyOnWriteArrayList<AdSource> poolOfAds = adStore.getAds(scene);
            if (poolOfAds != null && !poolOfAds.isEmpty()) {
                return poolOfAds.get(0);
            }
            return null;
        }
    }

    /** The ad configuration JSON; empty before init. */
    public String getAdConfigJson() {
        if (adConfig == null) {
            return "";
        }
        return adConfig.getJson();
    }

    /** Drops the waiting ads of a slot whose view went away. */
    public void clearSlot(int scene) {
        adStore.clear(scene);
    }

    /**
     * After removal, findModule returns null for this scene and a later createModule builds a new
     * module; listeners added to the old module are not on the new one.
     */
    public void removeModule(int scene) {
        moduleRegistry.remove(scene);
    }

    public void initSdk() {
        AdBridge commonSdk = BaseSdk.getInstance().getAdBridge();
        if (commonSdk != null) {
            commonSdk.forceFinish();
        }
    }

    /**
     * Returns the bridge's isInBackground result for context, or false when no bridge is
     * registered.
     */
    public static boolean checkSdk(Context context) {
        AdBridge commonSdk = BaseSdk.getInstance().getAdBridge();
        if (commonSdk != null) {
            return commonSdk.isInBackground(context);
        }
        return false;
    }

    /**
     * Reports the bridge's shouldCountStep result rather than any SDK state held here; returns
     * false when no bridge exists.
     */
    public boolean isSdkInitialized() {
        AdBridge commonSdk = BaseSdk.getInstance().getAdBridge();
        if(commonSdk != null) {
            return commonSdk.shouldCountStep();
        }

        return false;
    }

}
