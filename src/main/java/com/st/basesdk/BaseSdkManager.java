package com.st.basesdk;

import android.content.Context;

import unnamed.DeviceInfo;

/**
 * The base SDK's holder of the application context and of what it knows of the device.
 */
public class BaseSdkManager {

    /**
     * volatile, so the double-checked locking below publishes a fully built instance.
     */
    private static volatile BaseSdkManager instance;
    private DeviceInfo deviceInfo;

    public static BaseSdkManager getInstance() {
        if (instance == null) {
            synchronized (BaseSdkManager.class) {
                if (instance == null) {
                    instance = new BaseSdkManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Built on the application context so that no activity is kept alive.
        deviceInfo = new DeviceInfo(context.getApplicationContext());
    }

    /**
     * null until init has run.
     */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
