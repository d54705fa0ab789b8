/*
 * Collects the statistics SDK's per-app settings and the device and app fields sent with every
 * report. The constructor reads the "statistics_sdk" section of the app config, package info and
 * manifest metadata, and fills one shared SuperProperties object. That object is returned by
 * getParams and getCommonParams. getCommonParams and the ConfigUpdater change it later, so holders
 * of the object see the new values. The reporter, dispatcher and alive manager are built on first
 * request and cached. The persister, collector and HTTP sender are new on each call. The
 * "st_statics_sdk" preferences keep IMSI, IMEI, the A/B group and the user bucket across runs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.snail.utilsdk.ActiveTimeHelper;
import com.snail.utilsdk.ConfigUtils;
import com.snail.utilsdk.DeviceIds;
import com.snail.utilsdk.MemoryUtils;
import com.snail.utilsdk.ProcessUtil;
import com.library.utils.DimenUtils;
import com.snail.utilsdk.SignatureUtil;

import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class DefaultConfig implements StaticsConfig{
    protected Context appContext;
    protected SharedPreferences prefs;
    protected SuperProperties params = new SuperProperties();
    /**
     * Both install times stay 0 below Gingerbread, which makes isUpgradeUser return false there.
     */
    protected long firstInstallTime = 0;
    protected long lastUpdateTime = 0;
    protected String versionName = "";
    protected int versionCode = 0;
    /**
     * A value of 0 means total memory has not been measured yet; getCommonParams measures it and
     * puts it into params.
     */
    protected int memoryMb;
    protected String cachedDeviceId;
    /**
     * Stays null when the app config has no "statistics_sdk" section; each getter reading it then
     * falls back to its default.
     */
    protected JSONObject config;
    protected Bundle metaData;
    protected Reporter reporter;
    protected Dispatcher dispatcher;
    protected AliveManager aliveManager;
    protected String uuid;

    public DefaultConfig(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        prefs = this.appContext.getSharedPreferences("st_statics_sdk", Context.MODE_PRIVATE);
        initAppInfo();
    }

    /**
     * Prefers the cached preference value and asks DeviceIds only when that is empty. Only a
     * non-empty result is stored, so an unavailable IMSI is looked up again on the next call.
     * Returns "" rather than null.
     */
    private String loadImsi(){
        String imsi = prefs.getString("imsi", null);
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        imsi = DeviceIds.getImsi(appContext);
        if (!TextUtils.isEmpty(imsi)) {
            prefs.edit().putString("imsi", imsi).commit();
        }else{
            imsi = "";
        }
        return imsi;

    }
    /**
     * The catch covers only NameNotFoundException from the package lookups; if one throws, every
     * params field after it is skipped and uuid stays null.
     */
    private void initAppInfo() {

        try {
            JSONObject json = ConfigUtils.getConfig(appContext);
            if (json != null && json.has("statistics_sdk")) {
                config = json.optJSONObject("statistics_sdk");
            }
            String pn = appContext.getPackageName();
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(pn, PackageManager.GET_META_DATA);
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                this.firstInstallTime = packageInfo.firstInstallTime;
                this.lastUpdateTime = packageInfo.lastUpdateTime;
            }
            this.versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;

            metaData = info.metaData;
            // A missing metadata bundle becomes an empty Bundle, so getMetaData returns non-null
            // once this line has run.
            metaData = metaData == null ? new Bundle() : (Bundle)info.metaData.clone();

            int productId = ConfigUtils.getProductId(appContext);
            params.put("product_id", productId);
            params.put("package_name", pn);
            params.put("os", 1);
            params.put("phone_model", TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
            params.put("os_version", TextUtils.isEmpty(Build.VERSION.RELEASE) ? "" : Build.VERSION.RELEASE);
            params.put("imsi", loadImsi());
            params.put("imei", loadImei());


            uuid = generateUuid();
            params.put("uuid", uuid);
            Locale locale = appContext.getResources().getConfiguration().locale;
            params.put("os_language",locale.getLanguage() );
            params.put("country",locale.getCountry());

            params.put("dpi", DimenUtils.getDpi());
            Point screenSize = DimenUtils.getScreenSize(appContext);
            // Joins width and height with a multiplication sign, for example 1080×1920.
            params.put("screen_wh",screenSize.x + "×" + screenSize.y );
            params.put("screen_inchu", DimenUtils.getScreenInches(appContext));


            // Hashes the decimal string of the current time and keeps the remainder after dividing
            // by 1000, so the value usually differs between process starts.
            int hash = Math.abs((""+System.currentTimeMillis()).hashCode());
            int processUuid = hash % 1000;
            params.put("process_uuid", processUuid);

            int clientAb = getUserLoseRate();
            params.put("client_ab", clientAb);

            // Only upgrade users get the version fields in the common params at init; fillRequest
            // adds them to every event in any case.
            if (isUpgradeUser()) {
                params.put("is_upgrade_user", 1);
                params.put("version_name", versionName);
                params.put("version_code", versionCode);
                params.put("stats_sdk_version", "2.0.3.62340cf");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same caching as loadImsi: only a non-empty IMEI is stored, and an empty one is fetched again
     * on the next call.
     */
    private String loadImei(){
        String imei = prefs.getString("imei", null);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        imei = DeviceIds.getImei(appContext);
        if (!TextUtils.isEmpty(imei)) {
            prefs.edit().putString("imei", imei).commit();
        }else {
            imei = "";
        }
        return imei;
    }

    /**
     * Starts the alive reports (main process only).
     */
    @Override
    public void onInit() {
        // getAliveManager returns null outside the main process, so nothing starts there.
        AliveManager manager = getAliveManager();
        if (manager != null) {
            manager.start();
        }
    }

    @Override
    public SharedPreferences getPrefs() {
        return prefs;
    }
    public String generateUuid(){
        return DeviceIds.getUuid(appContext);
    }

    @Override
    public SuperProperties getParams() {
        return params;
    }

    public int getAbTestGroup() {
        // -1 means no group is stored; fillRequest then leaves out the abtest field.
        return getPrefs().getInt("service_ab_test", -1);
    }


    @Override
    public BaseEvent fillRequest(BaseEvent e) {
        // Clears the event's params before filling them and calls initProperties only after all
        // fields are put.
        e.clearParams();
        e.put("is_upgrade_user", isUpgradeUser() ? 1 : 0);
        e.put("version_name", versionName);
        e.put("version_code", versionCode);
        e.put("stats_sdk_version", "2.0.3.62340cf");
        e.put("net", DeviceUtils.getNetworkType2(appContext));
        e.put("install_days", getInstallDays());
        int abTestGroup = getAbTestGroup();
        if (abTestGroup != -1){
            e.put("abtest",abTestGroup);
        }
        e.initProperties();
        return e;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public void setAbTestGroup(int group) {
        int oldGroup = getAbTestGroup();
        // apply writes asynchronously and is used from Gingerbread on; older versions use commit,
        // which writes synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            getPrefs().edit().putInt("service_ab_test", group).apply();
        }else {
            getPrefs().edit().putInt("service_ab_test", group).commit();
        }
        // A changed group restarts the timer; only the main process has an alive manager.
        if (oldGroup != group && getAliveManager() != null) {
            getAliveManager().getTimer("alive_ab").restart();
        }
    }

    @Override
    public Bundle getMetaData() {
        return metaData;
    }


    @Override
    public boolean checkInternetPermission() {
        boolean hasPermission = DeviceUtils.hasPermission(appContext,"android.permission.INTERNET");
        // Throws instead of returning false, so a normal return always yields true.
        if (!hasPermission){
            throw new RuntimeException("没有android.permission.INTERNET权限");
        }
        return hasPermission;
    }

    @Override
    public boolean isTimerEnabled() {
        // The timer is on unless the config explicitly sets app_timer_open to false.
        return config != null ? config.optBoolean("app_timer_open", true) : true;
    }

    public boolean isUpgradeUser() {
        return this.lastUpdateTime > this.firstInstallTime;
    }

    public String getGoogleAid() {
        return DeviceIds.getGoogleAid(appContext);
    }

    @Override
    public AliveManager getAliveManager() {
        // The manager is built on the first call in the main process and reused afterwards; other
        // processes always get null.
        if (ProcessUtil.isMainProcess(this.getContext())) {
            return aliveManager != null ? aliveManager : (aliveManager = new AliveManager( this));
        }
        return null;
    }

    @Override
    public long getSessionTimeoutMs() {
        // 8 * 3,600,000 = 28,800,000 ms, which fits in an int before widening to long.
        return 8 * 3600_000;    //8小时
    }

    @Override
    public Reporter getReporter() {
        if (reporter == null) {
            this.reporter = new ExponentialBackoff(this);
        }
        return reporter;
    }

    @Override
    public String getDeviceId() {
        // Only a non-empty signature result is cached, so an empty one is computed again on the
        // next call.
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        String signature = SignatureUtil.getAppSignatureMd5(getContext());
        cachedDeviceId = signature;
        return cachedDeviceId;
    }

    @Override
    public HttpSender createHttpSender() {
        return new DefaultHttpSender(appContext);
    }


    @Override
    public String getReportUrl() {
        String url = "";
        if (config != null) {
            url = config.optString("url", "");
        }
        // A missing or empty "url" entry falls back to the built-in endpoint.
        return TextUtils.isEmpty(url) ? "http://api.stats.example/stats/collect" : url;
    }

    @Override
    public ActivityEventListener getReceiver() {
        return null;
    }

    @Override
    public Dispatcher getDispatcher() {
        return dispatcher != null ? dispatcher : (dispatcher = new DefaultDispatcher(this));
    }

    @Override
    public int getUserLoseRate() {
        int userLoseRate = getPrefs().getInt("user_lose_rate", -1);
        // The stored bucket must lie in 1..100. A missing value (-1), 0 or anything over 100 is
        // redrawn as nextInt(100) + 1, giving 1..100, and saved, so the same bucket is returned
        // afterwards.
        if (userLoseRate > 100 || userLoseRate <= 0) {
            userLoseRate = new Random().nextInt(100) + 1;
            getPrefs().edit().putInt("user_lose_rate", userLoseRate).commit();
        }
        return userLoseRate;
    }

    @Override
    public SuperProperties getCommonParams() {
        // Regenerates uuid when init did not reach the point where it is set.
        if(TextUtils.isEmpty(uuid)){
            uuid = generateUuid();
            params.put("uuid", uuid);
        }
        // Fetched again on every call, unlike memory and uuid.
        params.put("google_aid", getGoogleAid());

        if(memoryMb == 0){
            // Divides the total memory by 1024 and truncates to int. A result of 0 leaves memoryMb
            // unset, so the next call measures again.
            memoryMb = (int)(MemoryUtils.getTotalMemory()/1024);
            params.put("memory",memoryMb);
        }
        return params;

    }

    @Override
    public Persister createPersister() {
        return new DefaultPersister();
    }

    public int getInstallDays() {
        return ActiveTimeHelper.getInstallDays(appContext, System.currentTimeMillis());
    }


    @Override
    public CacheConfig createCollector() {
        return new DefaultCollector(this);
    }

    /**
     * Takes again the common fields that can change while the app runs: IMSI and IMEI (one that was
     * unavailable is looked up again), language and country.
     */
    @Override
    public ConfigUpdater getConfigUpdater() {
        // Each call returns a new updater, but all of them write into the same shared params
        // object.
        return new ConfigUpdater() {
            @Override
            public void update() {
                params.put("imsi", loadImsi());
                params.put("imei", loadImei());
                Locale locale = appContext.getResources().getConfiguration().locale;
                params.put("os_language", locale.getLanguage());
                params.put("country", locale.getCountry());
            }
        };
    }

    @Override
    public String getDbUpgradeData() {
        // Null when the config section or the key is absent.
        return config != null ? config.optString("up_db_data_process", null) : null;
    }
}
