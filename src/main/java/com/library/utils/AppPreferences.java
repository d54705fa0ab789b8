/*
 * Reads and writes single values in one app-private SharedPreferences file named by PREF_APP,
 * fetching it from the given Context on every call. Reads fall back to false, 0f or null when a
 * key is absent. Writes use apply(), so later reads see the value at once while the disk write
 * happens in the background.
 */
package com.library.utils;

import android.content.Context;

public class AppPreferences {

	private static final String PREF_APP = "pref_app";

	public static boolean getBoolean(Context context, String key) {
		return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE)
				.getBoolean(key, false);
	}

	public static float getFloat(Context context, String key) {
		return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE)
				.getFloat(key, 0f);
	}

	public static String getString(Context context, String key) {
		return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	/**
	 * Unlike getString, lets the caller choose what an absent key yields.
	 */
	public static String getStringWithDefault(Context context, String key,
			String defaultValue) {
		return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE)
				.getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit()
				.putString(key, value).apply();
	}

	public static void putFloat(Context context, String key, float value) {
		context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit()
				.putFloat(key, value).apply();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).apply();
	}
}
