package com.st.basesdk;

import unnamed.AdBridge;
import unnamed.ConsentAccessor;
import unnamed.CoreAdBridge;
import unnamed.ConsentProvider;

/** The base SDK: the bridge to the ad SDK and the listeners the app registers for SDK events. */
public class BaseSdk {
    private static BaseSdk instance;
    private final Listeners listeners = new Listeners();
    private final AdBridge adBridge = CoreAdBridge.create();

    /** The listeners of SDK events. */
    public static class Listeners {
        private SdkInitListener sdkInitListener;

        public SdkInitListener getSdkInitListener() {
            return sdkInitListener;
        }

        public void setSdkInitListener(SdkInitListener listener) {
            // Replaces any earlier listener; passing null clears it.
            sdkInitListener = listener;
        }
    }

    /**
     * Created on the first call. The method is synchronized so that concurrent first callers share
     * one instance.
     */
    public static synchronized BaseSdk getInstance() {
        if (instance == null) {
            instance = new BaseSdk();
        }
        return instance;
    }

    public AdBridge getAdBridge() {
        return adBridge;
    }

    /** The ad SDK's GDPR state: whether GDPR applies and the user's consent. */
    public ConsentAccessor getGdprProvider() {
        // Returns what ConsentProvider.create gives on each call; no provider is kept here.
        return ConsentProvider.create();
    }

    public Listeners getListeners() {
        return listeners;
    }
}
