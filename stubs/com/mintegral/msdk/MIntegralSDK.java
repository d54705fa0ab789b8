// Stand-in for Mintegral's com.mintegral.msdk.MIntegralSDK (Mintegral SDK, not served).
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private Map<String, String> configuration;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void initAsync(Map<String, String> map, Context context) {
        // Keeps the map only; the real SDK initialises itself here.
        configuration = map;
    }
}
