package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The ExtrasStore of the store loaders: the extras bundle sent with every request, and the cached
 * responses kept in shared preferences under "<loader class>:<key>".
 */
public class PrefsExtrasStore implements ExtrasStore {
    private static final String PREFS_NAME = "store_data_cache";

    private final SharedPreferences prefs;
    /**
     * Every call returns this same bundle, so what callers put in it stays for later requests.
     */
    private final Bundle extras = new Bundle();

    public PrefsExtrasStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public void putString(Class<? extends StoreDataLoader> loaderClass, String key, String data) {
        // The class name prefix lets two loaders use the same key without clashing.
        prefs.edit().putString(loaderClass.getName() + ":" + key, data).apply();
    }

    @Override
    public String getString(Class<? extends StoreDataLoader> loaderClass, String key) {
        // null when nothing is stored for this loader and key.
        return prefs.getString(loaderClass.getName() + ":" + key, null);
    }

    @Override
    public void clear() {
        // Drops the cached responses of every loader; the extras bundle stays as it is.
        prefs.edit().clear().apply();
    }
}
