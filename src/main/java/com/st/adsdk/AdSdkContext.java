package com.st.adsdk;

import android.content.Context;

/** The application context the ad SDK works with. */
public class AdSdkContext {
    private static Context context;

    public static void init(Context appContext) {
        // Keeps only the application context, so no Activity is held. Until init runs, getContext
        // returns null.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
