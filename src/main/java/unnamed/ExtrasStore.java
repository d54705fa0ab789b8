package unnamed;

import android.os.Bundle;

/**
 * Manages storing and loading data from Extras
 */
public interface ExtrasStore {

    /**
     *
     * @return the extras that should be saved to and loaded from.
     */
    Bundle getExtras();

    /**
     * Saves data to extras.
     * @param loaderClass The loader that was used.
     * @param key The key to save the data under.
     * @param data The data to save.
     */
    void putString(Class<? extends StoreDataLoader> loaderClass, String key, String data);

    /**
     * Loads data saved to extras.
     * @param loaderClass The loader to load data from.
     * @param key The key to load the data from.
     * @return The data that was saved.
     */
    String getString(Class<? extends StoreDataLoader> loaderClass, String key);

    /**
     * Clears the data.
     */
    void clear();

}
