package com.st.ad.adSdk.configure;

import org.json.JSONObject;

/** The value of a view style rule (in dp), and whether the rule is on. */
public class StyleValue {
    private final boolean enabled;
    private final long value;

    StyleValue(JSONObject json) {
        // The rule is on unless "enabled" is false. The value is 0 when absent.
        enabled = json.optBoolean("enabled", true);
        value = json.optLong("value");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getValue() {
        return value;
    }
}
