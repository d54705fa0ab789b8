/*
 * Hands out one SpStore per name, creating it from the application context on first request and
 * reusing it afterwards; getDefault uses the name "system_sp". The cache is a plain static HashMap
 * without locking.
 */
package com.snail.utilsdk;

import android.content.Context;

import java.util.HashMap;

public class SpManager {

    private static HashMap<String, SpStore> cache;

    public static SpStore getDefault(Context context) {
        return get("system_sp", context);
    }

    public static SpStore get(String key, Context context) {
        if (cache == null) {
            cache = new HashMap<>();
        }
        SpStore store;
        store = cache.get(key);
        if (store == null) {
            store = new SpStore(context.getApplicationContext(), key);
            cache.put(key, store);
        }
        return store;
    }

}
