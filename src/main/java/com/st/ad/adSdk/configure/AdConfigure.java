package com.st.ad.adSdk.configure;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import unnamed.AdmobCounter;

/**
 * The ad configuration of the app config (object "ad"): the SDK keys and the module of each position.
 */
public class AdConfigure {
    private static AdConfigure instance;

    public String moPubAdUnitId = "";
    public String mtgId = "";
    public String mtgKey = "";
    private final HashMap<Integer, AdConfig> moduleConfigs = new HashMap<>();
    private String json = "";

    public static synchronized AdConfigure getInstance() {
        if (instance == null) {
            instance = new AdConfigure();
        }
        return instance;
    }

    public synchronized void parse(JSONObject appConfig) {
        // Each parse replaces the previous modules. With no "ad" object the map stays empty, but
        // the SDK keys keep their previous values.
        moduleConfigs.clear();
        JSONObject ad = appConfig == null ? null : appConfig.optJSONObject("ad");
        json = ad == null ? "" : ad.toString();
        if (ad == null) {
            return;
        }
        moPubAdUnitId = ad.optString("moPubAdUnitId");
        mtgId = ad.optString("mtgId");
        mtgKey = ad.optString("mtgKey");
        // Passes 0 when "admobDailyLimit" is absent.
        AdmobCounter.setLimit(ad.optInt("admobDailyLimit"));
        JSONArray modules = ad.optJSONArray("modules");
        if (modules == null) {
            return;
        }
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = modules.optJSONObject(i);
            if (module != null) {
                AdConfig config = new AdConfig(module);
                // Keyed by position, so a later module with the same position replaces an earlier
                // one.
                moduleConfigs.put(config.position, config);
            }
        }
    }

    /** The ad configuration as the app config holds it (JSON text; empty when there is none). */
    public synchronized String getJson() {
        return json;
    }

    public synchronized HashMap<Integer, AdConfig> getModuleConfigs() {
        // This is the live map, and callers use it outside the lock while a later parse may clear
        // it.
        return moduleConfigs;
    }

    /** The control info of a module (its "platforms"), or null for a position with no module. */
    public synchronized JSONObject getControlJson(int moduleId) {
        AdConfig config = moduleConfigs.get(moduleId);
        return config == null ? null : config.json;
    }

    @Override
    public String toString() {
        return "AdConfigure{moPubAdUnitId=" + moPubAdUnitId + ", modules=" + moduleConfigs.keySet() + "}";
    }
}
