/*
 * Wraps one SharedPreferences file, opened by name, with typed get and put pairs for booleans,
 * ints and longs. Each put opens its own editor, so several puts are separate writes, not one
 * batch.
 */
package com.snail.utilsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named preferences file. Writes use apply(), so a read right after a put sees the new value.
 */
public class SpStore {

    private final SharedPreferences prefs;

    public SpStore(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app's user id. Each SpStore made with
        // the same name works on the same file.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A key stored by another put type, say putLong then getInt, throws ClassCastException rather
     * than returning defValue.
     */
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
