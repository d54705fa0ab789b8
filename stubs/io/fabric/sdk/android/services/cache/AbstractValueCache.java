// Stand-in for Fabric's AbstractValueCache (Fabric is not served): a cache of one value, read and written per
// context by its subclass, with the loader that makes the value.
package io.fabric.sdk.android.services.cache;

import android.content.Context;

public abstract class AbstractValueCache<T> {
    protected final ValueLoader<T> loader;

    protected AbstractValueCache(ValueLoader<T> loader) {
        this.loader = loader;
    }

    protected abstract T getValue(Context context);

    protected abstract void setValue(Context context, T value);
}
