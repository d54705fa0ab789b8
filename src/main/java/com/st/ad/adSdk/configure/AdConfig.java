package com.st.ad.adSdk.configure;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The configuration of one ad module (one position of the app): whether it is on, whether it preloads, its
 * control info (the platform configs to try), its display conditions, layouts, view styles and timers, as the
 * "ad.modules" entries of the app config hold them.
 */
public class AdConfig {
    /**
     * Defaults to the position when "placementId" is absent.
     */
    public int position;
    public int placementId;
    public boolean preloadEnabled;
    public boolean clearOnInit;
    private boolean enabled;
    /**
     * Kept whole for toString and for AdConfigure.getControlJson, which hands this object out as
     * the module's control info.
     */
    final JSONObject json;

    public int priority;
    public int maxPages;
    public int retryCount;
    public int templateId;
    public boolean fullscreen;
    public int showLimit;
    public boolean mediumRect;
    public String parentLayoutName;
    public String layoutName;
    private boolean free;
    public boolean autoLoadNext;
    private boolean useCache;
    public final Conditions conditions;
    public final StyleRules styleRules;
    public final Sequence sequence;
    public final Duration refreshConfig;
    public final Duration delayConfig;
    public final StyleRule viewStyle;
    public final StyleOptions viewOptions;

    /** A display condition ("conditions" entries): on or off, a limit, a count and a time in ms. */
    public static class Condition {
        public final int limit;
        public final int maxCount;
        public final boolean reCount;
        private final boolean enabled;
        private final long time;

        Condition(JSONObject json) {
            // A missing entry gives a condition that is off, with limit, count and time all 0.
            json = json == null ? new JSONObject() : json;
            enabled = json.optBoolean("enabled", false);
            limit = json.optInt("limit");
            maxCount = json.optInt("maxCount");
            reCount = json.optBoolean("reCount", false);
            time = json.optLong("time");
        }

        public boolean isEnabled() {
            return enabled;
        }

        public long getTime() {
            return time;
        }
    }

    /** The display conditions of a module: show count, time after install, trigger count, interval. */
    public static class Conditions {
        public final Condition countCondition;
        public final Condition installCondition;
        public final Condition triggerCondition;
        public final Condition intervalCondition;

        Conditions(JSONObject json) {
            json = json == null ? new JSONObject() : json;
            countCondition = new Condition(json.optJSONObject("count"));
            installCondition = new Condition(json.optJSONObject("install"));
            triggerCondition = new Condition(json.optJSONObject("trigger"));
            intervalCondition = new Condition(json.optJSONObject("interval"));
        }
    }

    /** The view style rules of a module ("styleRules"). */
    public static class StyleRules {
        private final ArrayList<StyleRule> rules = new ArrayList<>();

        StyleRules(JSONArray json) {
            // A missing array gives no rules. Entries that are not objects are skipped, so rule
            // indexes need not match the JSON indexes.
            for (int i = 0; json != null && i < json.length(); i++) {
                JSONObject rule = json.optJSONObject(i);
                if (rule != null) {
                    rules.add(new StyleRule(rule));
                }
            }
        }

        public ArrayList<StyleRule> getRules() {
            return rules;
        }
    }

    /** The order in which full-screen ads of several positions are tried ("sequence"). */
    public static class Sequence {
        public final boolean hasOrder;
        /** The positions to try, in order; empty means this module's position only. */
        public final int[] order;
        /** Show an ad on every count-th request (1: every request). */
        public final int showCount;

        Sequence(JSONObject json) {
            json = json == null ? new JSONObject() : json;
            JSONArray positions = json.optJSONArray("order");
            // Positions is never null when the length is above 0, so the loop cannot dereference
            // null.
            order = new int[positions == null ? 0 : positions.length()];
            for (int i = 0; i < order.length; i++) {
                order[i] = positions.optInt(i);
            }
            hasOrder = order.length > 0;
            // A showCount of 0, a negative one or none becomes 1, so the count can safely be used
            // as a divisor or modulus.
            showCount = Math.max(1, json.optInt("showCount", 1));
        }
    }

    /** A time setting of a module in seconds ("refresh", "delay"); off when absent or 0. */
    public static class Duration {
        private final long millis;

        Duration(JSONObject json, String key) {
            // The value is in seconds. For example, "refresh": 30 gives 30000 ms, and an absent
            // key gives 0, which means off.
            millis = json.optLong(key) * 1000L;
        }

        public boolean isEnabled() {
            return millis != 0;
        }

        public long getMillis() {
            return millis;
        }
    }

    AdConfig(JSONObject json) {
        this.json = json;
        position = json.optInt("position");
        placementId = json.optInt("placementId", position);
        // A module is on unless it says otherwise, and so is "free" below.
        enabled = json.optBoolean("enabled", true);
        preloadEnabled = json.optBoolean("preload", false);
        clearOnInit = json.optBoolean("clearOnInit", false);
        priority = json.optInt("priority");
        maxPages = json.optInt("maxPages");
        retryCount = json.optInt("retryCount");
        // -1 when absent, so template 0 stays a real choice.
        templateId = json.optInt("templateId", -1);
        fullscreen = json.optBoolean("fullscreen", false);
        mediumRect = json.optBoolean("mediumRect", false);
        // Layout names are null, not "", when the keys are absent.
        parentLayoutName = json.optString("parentLayout", null);
        layoutName = json.optString("layout", null);
        free = json.optBoolean("free", true);
        autoLoadNext = json.optBoolean("autoLoadNext", false);
        useCache = json.optBoolean("useCache", true);
        // Must come before showLimit, which falls back to the count condition's limit when
        // "showLimit" is absent.
        conditions = new Conditions(json.optJSONObject("conditions"));
        showLimit = json.optInt("showLimit", conditions.countCondition.limit);
        styleRules = new StyleRules(json.optJSONArray("styleRules"));
        sequence = new Sequence(json.optJSONObject("sequence"));
        refreshConfig = new Duration(json, "refresh");
        delayConfig = new Duration(json, "delay");
        JSONObject view = json.optJSONObject("view");
        viewStyle = view == null ? null : new StyleRule(view);
        // Null whenever there is no "view" object, so callers must check both style fields.
        viewOptions = viewStyle == null ? null : viewStyle.options;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether the module's ads show to every user; otherwise the pay filter decides. */
    public boolean isFree() {
        return free;
    }

    /** Whether a timed refresh may show an ad that waits in the store instead of loading a new one. */
    public boolean useCache() {
        return useCache;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
