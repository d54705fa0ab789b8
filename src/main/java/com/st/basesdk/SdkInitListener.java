package com.st.basesdk;

/** Told when the ad SDKs finished initialising. */
public interface SdkInitListener {
    /**
     * Called when the ad SDKs have finished initialising.
     */
    void onSdkInitialized();
}
