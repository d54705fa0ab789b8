/*
 * Keeps the Fabric value cache's value in a single in-memory field and ignores the context. The
 * no-argument constructor passes a null loader to the base class.
 */
package unnamed;

import android.content.Context;

import io.fabric.sdk.android.services.cache.AbstractValueCache;
import io.fabric.sdk.android.services.cache.ValueLoader;

public class SimpleCache<T> extends AbstractValueCache<T> {
    private T value;

    public SimpleCache() {
        this(null);
    }

    public SimpleCache(ValueLoader<T> loader) {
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
