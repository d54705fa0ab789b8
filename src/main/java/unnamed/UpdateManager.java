package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;


import java.io.File;

/**
 * Entry of the store data layer: holds the application context, the store server's base URL and
 * api key, and the ExtrasStore that the loaders cache their responses in; builds the loaders.
 */
public class UpdateManager {
    /**
     * Only the application context is held (see the constructor), and it lives as long as the
     * process.
     */
    @SuppressLint("StaticFieldLeak")
    private static UpdateManager instance;

    public final Context appContext;
    private final ExtrasStore extrasStore;
    private String apiKey;
    private String baseUrl;

    private UpdateManager(Context context) {
        // The application context, so an activity passed in is not kept by the singleton.
        this.appContext = context.getApplicationContext();
        this.extrasStore = new PrefsExtrasStore(appContext);
    }

    /**
     * The first call's context wins. Later calls return the same instance and ignore their
     * context.
     */
    public static synchronized UpdateManager create(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    /**
     * Null until create() or getInstance(Context) has run once.
     */
    public static UpdateManager getInstance() {
        return instance;
    }

    public static UpdateManager getInstance(Context context) {
        return create(context);
    }

    public ExtrasStore getExtrasStore() {
        return extrasStore;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
        extrasStore.getExtras().putString("api_key", apiKey);
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * After an app update the cached store data may describe packs the new version handles
     * differently: drops every cached response (store and files), so the next load asks the server.
     */
    public void checkForUpdate() {
        // The preference store is cleared first, then the response files.
        extrasStore.clear();
        File dir = new File(com.library.utils.StorageUtils.getCacheDirPath(appContext), DataRefresher.CACHE_SUB_DIR);
        // listFiles() gives null when the folder does not exist yet, which means nothing is
        // cached. Only direct files are removed, because delete() fails on a folder that still
        // holds files.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public Builder builder() {
        return new Builder();
    }

    /**
     * Settings of a DataRefresher; timeouts in milliseconds, retryCount the number of retries
     * (on the backup URL) after a failure.
     */
    public class Builder {
        /**
         * Fields that are never set stay 0.
         */
        private long connectTimeout;
        private long writeTimeout;
        private long readTimeout;
        private int retryCount;

        public Builder connectTimeout(long ms) {
            this.connectTimeout = ms;
            return this;
        }

        public Builder writeTimeout(long ms) {
            this.writeTimeout = ms;
            return this;
        }

        public Builder readTimeout(long ms) {
            this.readTimeout = ms;
            return this;
        }

        public Builder retryCount(int count) {
            this.retryCount = count;
            return this;
        }

        public DataRefresher create(StoreDataLoader.DataLoadCallback<PageDataNode> callback) {
            // Each create() builds a new refresher from the values set so far, so one builder can
            // make several.
            DataRefresher refresher = new DataRefresher();
            refresher.connectTimeout = connectTimeout;
            refresher.writeTimeout = writeTimeout;
            refresher.readTimeout = readTimeout;
            // Example: retryCount 2 means up to three attempts in all.
            refresher.maxRetries = retryCount;
            refresher.setListener(callback);
            return refresher;
        }
    }
}
