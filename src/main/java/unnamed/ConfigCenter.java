package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.snail.utilsdk.LogUtils;
import com.st.basesdk.BaseSdkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Remote config: fetches the config beans of the AB servers named in the app config, keeps each one
 * (in memory and in preferences, for the next start), hands them out by server id and tells the
 * listeners of a server id on the main thread when its bean arrives.
 */
public class ConfigCenter implements AdConfigCallback {

    private static final String TAG = "ABTest";
    private static final String PREFS = "ab_config";
    private static final String KEY_PREFIX = "config_";

    /**
     * volatile is needed for the double-checked lock, so that another thread never sees a
     * half-built instance.
     */
    private static volatile ConfigCenter instance;

    /**
     * Raw JSON per server id. beans holds the parsed objects; a server's bean is dropped when its
     * new config arrives.
     */
    private final Map<Integer, JSONObject> configs = new ConcurrentHashMap<>();
    private final Map<Integer, DataItem> beans = new ConcurrentHashMap<>();
    private final Map<Integer, List<ListenerHolder.ChangeListener>> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private SharedPreferences prefs;
    private AdConfigFetcher fetcher;
    private String configUrl;

    public static ConfigCenter getInstance() {
        if (instance == null) {
            synchronized (ConfigCenter.class) {
                if (instance == null) {
                    instance = new ConfigCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the bean classes of the servers in the app config and requests all their configs.
     */
    public void init(Context context) {
        // Only the application context is kept, so this singleton never holds on to an Activity.
        Context app = context.getApplicationContext();
        this.context = app;
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        BaseSdkManager.getInstance().init(app);
        ABTestConfig config = ABTestConfig.load(app);
        configUrl = config.url;
        // The bean classes are registered before the fetch starts, so onConfigReceived can find a
        // handler for each id.
        HandlerRegistry.getInstance().registerAll(config);
        ABTestServerIds.loadServerIds(config);
        fetcher = new AdConfigFetcher(app, this);
        // With no server ids in the app config, no request is sent.
        if (ABTestServerIds.serverIds.length > 0) {
            fetcher.fetchConfigs(ABTestServerIds.serverIds, configUrl, false);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Asks the server again for one config; its listeners hear when it arrives.
     */
    public void requestConfig(int serverId) {
        // Before init the fetcher is null, and this does nothing.
        if (fetcher != null) {
            fetcher.fetchConfigs(new int[]{serverId}, configUrl, false);
        }
    }

    /**
     * Asks the server again for every config of the app config, e.g. once the request's channel
     * fields have changed; listeners hear as the configs arrive.
     */
    public void update() {
        if (fetcher != null && ABTestServerIds.serverIds.length > 0) {
            fetcher.fetchConfigs(ABTestServerIds.serverIds, configUrl, false);
        }
    }

    /**
     * The bean of a server id, or null while no config for it has arrived.
     */
    public <T extends DataItem> T getBean(int serverId, Class<T> beanClass) {
        DataItem bean = beans.get(serverId);
        // isInstance is false for null, so a missing bean, or one of another class, falls through
        // to parsing the JSON.
        if (beanClass.isInstance(bean)) {
            return beanClass.cast(bean);
        }
        JSONObject json = getConfig(serverId);
        if (json == null) {
            return null;
        }
        try {
            // Needs a public no-argument constructor. Any failure, including in parseJSON, is
            // logged and gives null, and nothing is cached.
            T created = beanClass.newInstance();
            created.parseJSON(json);
            beans.put(serverId, created);
            return created;
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
            return null;
        }
    }

    /**
     * With fireNow, a listener of a server id whose config is already known hears of it at once
     * (enable true); every config that arrives later is told with enable false.
     */
    public void register(int serverId, ListenerHolder.ChangeListener listener, boolean fireNow) {
        List<ListenerHolder.ChangeListener> list = listeners.get(serverId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(serverId, list);
        }
        // A listener registered twice for the same id is kept once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
        // This call runs on the caller's thread, unlike the later calls, which are posted to the
        // main thread.
        if (fireNow && getConfig(serverId) != null) {
            listener.onChanged(serverId, true);
        }
    }

    private JSONObject getConfig(int serverId) {
        JSONObject json = configs.get(serverId);
        // Falls back to the copy saved by an earlier run. Before init, prefs is null and only
        // memory is read.
        if (json == null && prefs != null) {
            String saved = prefs.getString(KEY_PREFIX + serverId, null);
            if (saved != null) {
                try {
                    json = new JSONObject(saved);
                    // Cached so the saved text is parsed only once.
                    configs.put(serverId, json);
                } catch (JSONException e) {
                    LogUtils.logError(TAG, e);
                }
            }
        }
        return json;
    }

    /**
     * The content is a JSON object holding the config of each server id under the id.
     */
    @Override
    public void onConfigReceived(String content, int[] serverIds, boolean fromBlackSDK) {
        JSONObject json;
        try {
            // An unreadable body drops the whole response; the configs already held stay in use.
            json = new JSONObject(content);
        } catch (JSONException e) {
            LogUtils.logError(TAG, "config not readable: " + content, e);
            return;
        }
        // final lets the Runnable below capture the id.
        for (final int serverId : serverIds) {
            JSONObject config = json.optJSONObject(String.valueOf(serverId));
            if (config == null) {
                // Ids missing from the response keep their old config and bean, and their
                // listeners are not told.
                continue;
            }
            configs.put(serverId, config);
            // Cleared first, so without a handler the next getBean parses the new JSON with the
            // caller's class instead of returning the stale bean.
            beans.remove(serverId);
            DataContainer handler = HandlerRegistry.getInstance().getHandler(serverId);
            if (handler != null) {
                DataItem bean = handler.getData();
                bean.parseJSON(config);
                beans.put(serverId, bean);
            }
            if (prefs != null) {
                // apply() writes asynchronously; getConfig reads this copy on the next start.
                prefs.edit().putString(KEY_PREFIX + serverId, config.toString()).apply();
            }
            // Posted after the bean is replaced, so listeners read the new one. The list is looked
            // up when the Runnable runs, so listeners added in between are told too.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<ListenerHolder.ChangeListener> list = listeners.get(serverId);
                    if (list != null) {
                        for (ListenerHolder.ChangeListener listener : list) {
                            listener.onChanged(serverId, false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onConfigFailed(String error, int[] serverIds, boolean fromBlackSDK, String code) {
        // Only logged: there is no retry, and the configs already held stay in use.
        LogUtils.logWarn(TAG, "config request failed: " + error);
    }
}
