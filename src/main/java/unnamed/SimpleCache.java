package unnamed;

import android.content.Context;

/**
 * Keeps the value in a field only. The Context argument is ignored and nothing outlives this
 * instance.
 */
public class SimpleCache<T> extends BaseCache<T> {
    private T value;

    public SimpleCache() {
        // Creates the cache with a null loader.
        this(null);
    }

    public SimpleCache(CacheLoader<T> loader) {
        super(loader);
    }

    @Override
    protected T getValue(Context context) {
        return value;
    }

    @Override
    protected void setValue(Context context, T value) {
        this.value = value;
    }
}
