package com.snail.utilsdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app config: the JSON asset app_config.json, read once per process. Sections are read by
 * their users (ads, stats, messages, GDPR, AB tests).
 */
public class ConfigUtils {

    public static final String ASSET_NAME = "app_config.json";

    /**
     * Only a parsed config is cached. A null result is not kept, so a missing or broken asset is
     * read again on every call.
     */
    private static JSONObject config;

    /**
     * The parsed config, the same object on every call; null when the asset is missing or not
     * valid JSON.
     */
    public static synchronized JSONObject getConfig(Context context) {
        if (config == null) {
            config = read(context);
        }
        return config;
    }

    /**
     * The product id the servers know the app by ("product_id"); 0 without a config.
     */
    public static int getProductId(Context context) {
        JSONObject json = getConfig(context);
        // optInt also accepts a numeric string, and gives 0 for a missing or non-numeric value.
        return json == null ? 0 : json.optInt("product_id", 0);
    }

    private static JSONObject read(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(ASSET_NAME);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The whole asset is held in memory and decoded as UTF-8 before parsing.
            return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
        } catch (IOException | JSONException e) {
            LogUtils.logError("ConfigUtils", "cannot read " + ASSET_NAME, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
