package com.st.channeltrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Keeps the attribution of the install: Google Play hands the app its install referrer once after the
 * install (broadcast com.android.vending.INSTALL_REFERRER, extra "referrer", a URL query such as
 * "media_source=...&campaign=...&adset=...&adgroup=..."). Its parameters are stored (preferences
 * "channel_track") for every later start and read by name; a parameter the referrer lacks reads "".
 * When a referrer arrives, the listener given to init takes the new values and updates the configs.
 */
public class ChannelTracker extends BroadcastReceiver {
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String PREFS = "channel_track";

    private static Context context;
    private static ChannelTrackListener listener;

    public static void init(Context appContext, ChannelTrackListener trackListener) {
        // The application context is kept, so the static field never pins an activity.
        context = appContext.getApplicationContext();
        listener = trackListener;
    }

    static Context getContext() {
        return context;
    }

    static String get(String key) {
        // Gives "" before init or a received referrer sets the context, and when the key is
        // absent.
        return context == null ? "" : prefs().getString(key, "");
    }

    /**
     * These keys are looked up in the stored referrer like any other parameter and read "" unless
     * the referrer carried them.
     */
    public static String getChannelId() {
        return get("channel_id");
    }

    public static String getChannelName() {
        return get("channel_name");
    }

    public static String getChannelSource() {
        return get("channel_source");
    }

    public static String getChannelExtra() {
        return get("channel_extra");
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void onReceive(Context received, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        if (context == null) {
            // The broadcast can arrive before init. The receiver's context is used so the referrer
            // still gets stored.
            context = received.getApplicationContext();
        }
        // A new referrer replaces the old one whole.
        SharedPreferences.Editor editor = prefs().edit().clear();
        // The leading "?" makes the referrer parse as a query; for example, "a=1&b=2" yields the
        // parameters a and b.
        Uri query = Uri.parse("?" + referrer);
        for (String name : query.getQueryParameterNames()) {
            editor.putString(name, query.getQueryParameter(name));
        }
        // commit writes synchronously, so the values are stored before the listener reads them.
        editor.commit();
        // Properties are registered before configs are applied. With no listener yet, the values
        // are only stored.
        if (listener != null) {
            listener.registerProperties();
            listener.applyConfig();
        }
    }
}
