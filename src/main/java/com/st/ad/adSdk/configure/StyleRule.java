package com.st.ad.adSdk.configure;

import org.json.JSONObject;

/**
 * One view style rule of an ad module: the side of the ad view it applies to ("position": top, bottom, left,
 * right, center, corner, full, round), its value and the decorations it turns on.
 */
public class StyleRule {
    public final String position;
    public final StyleValue value;
    public final StyleOptions options;

    StyleRule(JSONObject json) {
        // An absent "position" gives "", which matches none of the is* checks. Matching is exact
        // and case-sensitive.
        position = json.optString("position");
        // The value reads "enabled" and "value" from the same object as "position", not from a
        // nested one.
        value = new StyleValue(json);
        options = new StyleOptions(json.optJSONObject("options"));
    }

    public boolean isTop() {
        return "top".equals(position);
    }

    public boolean isBottom() {
        return "bottom".equals(position);
    }

    public boolean isLeft() {
        return "left".equals(position);
    }

    public boolean isRight() {
        return "right".equals(position);
    }

    public boolean isCenter() {
        return "center".equals(position);
    }

    public boolean isCorner() {
        return "corner".equals(position);
    }

    public boolean isFull() {
        return "full".equals(position);
    }

    public boolean isRound() {
        return "round".equals(position);
    }
}
