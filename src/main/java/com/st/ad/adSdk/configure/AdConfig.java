package com.st.ad.adSdk.configure;

import org.json.JSONObject;

/**
 * The configuration of one ad module (one position of the app): whether it is on, whether it preloads, and
 * its control info (the platform configs to try), as the "ad.modules" entries of the app config hold them.
 */
public class AdConfig {
    public int position;
    public int placementId;
    public boolean preloadEnabled;
    public boolean clearOnInit;
    private boolean enabled;
    final JSONObject json;

    AdConfig(JSONObject json) {
        this.json = json;
        position = json.optInt("position");
        placementId = json.optInt("placementId", position);
        enabled = json.optBoolean("enabled", true);
        preloadEnabled = json.optBoolean("preload", false);
        clearOnInit = json.optBoolean("clearOnInit", false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
