package com.st.basesdk;

import android.app.Application;
import android.content.Context;

import unnamed.AdBridge;
import unnamed.AdManager2;
import unnamed.ConsentAccessor;
import unnamed.ConsentProvider;

/** The base SDK: the bridge to the ad SDK and the listeners the app registers for SDK events. */
public class BaseSdk {
    private static BaseSdk instance;
    private final Listeners listeners = new Listeners();
    private final AdBridge adBridge = new AdBridge() {
        private Context context;

        @Override
        public void init(Context context, Application app) {
            this.context = context.getApplicationContext();
            AdManager2.getInstance().init(this.context);
        }

        @Override
        public void initSdk() {
            if (context != null) {
                AdManager2.getInstance().init(context);
            }
        }

        @Override
        public boolean checkSdk(Context context) {
            return AdManager2.getInstance().isEnabled();
        }

        @Override
        public boolean isSdkInitialized() {
            return AdManager2.getInstance().getLoader() != null;
        }
    };

    /** The listeners of SDK events. */
    public static class Listeners {
        private SdkInitListener sdkInitListener;

        public SdkInitListener getSdkInitListener() {
            return sdkInitListener;
        }

        public void setSdkInitListener(SdkInitListener listener) {
            sdkInitListener = listener;
        }
    }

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
        return ConsentProvider.create();
    }

    public Listeners getListeners() {
        return listeners;
    }
}
