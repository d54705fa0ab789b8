package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Settings and parts of the statistics SDK; DefaultConfig is the app's.
 */
public interface StaticsConfig {
    Context getContext();

    /** Called by SnailStaticsAPI.init once the config is set. */
    void onInit();

    SharedPreferences getPrefs();

    /** The super properties, sent as the common part of every upload. */
    SuperProperties getParams();

    /** getParams() with the values that are read again for each upload. */
    SuperProperties getCommonParams();

    /** Puts the per-event request params on a new event. */
    BaseEvent fillRequest(BaseEvent event);

    void setAbTestGroup(int group);

    Bundle getMetaData();

    boolean checkInternetPermission();

    boolean isTimerEnabled();

    AliveManager getAliveManager();

    long getSessionTimeoutMs();

    /**
     * The backoff that adds wait while uploads fail.
     */
    Reporter getReporter();

    String getDeviceId();

    /**
     * StatsUploader calls this once per upload, so each upload gets a new sender.
     */
    HttpSender createHttpSender();

    /**
     * Read again for every upload.
     */
    String getReportUrl();

    ActivityEventListener getReceiver();

    Dispatcher getDispatcher();

    int getUserLoseRate();

    Persister createPersister();

    CacheConfig createCollector();

    /** The process (":name") that keeps and uploads the queued events; null: the main process. */
    String getDbUpgradeData();

    /** Refreshes this config's values after a change that they depend on. */
    ConfigUpdater getConfigUpdater();
}
