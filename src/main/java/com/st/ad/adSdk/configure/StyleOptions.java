/*
 * Holds five decoration flags read once from a style rule's options object. All fields are final,
 * so the flags never change after construction.
 */
package com.st.ad.adSdk.configure;

import org.json.JSONObject;

/** The decorations a view style rule turns on for the ad view. */
public class StyleOptions {
    private final boolean border;
    private final boolean background;
    private final boolean shadow;
    private final boolean radius;
    private final boolean outline;

    StyleOptions(JSONObject json) {
        // A missing options object becomes an empty one, so every flag reads false instead of
        // failing.
        json = json == null ? new JSONObject() : json;
        // optBoolean gives false for an absent or non-boolean value. The string "true" also counts
        // as true.
        border = json.optBoolean("border");
        background = json.optBoolean("background");
        shadow = json.optBoolean("shadow");
        radius = json.optBoolean("radius");
        outline = json.optBoolean("outline");
    }

    public boolean isBorder() {
        return border;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isRadius() {
        return radius;
    }

    public boolean isOutline() {
        return outline;
    }
}
