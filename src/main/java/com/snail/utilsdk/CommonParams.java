/*
 * Builds the shared pieces of a statistics request. These are a JSON object of app, locale,
 * screen, device-id, network and attribution fields, and an ad variant that adds ad set and ad
 * group. It also builds a form body with the payload under "request_data" and headers with a
 * timestamp and a sign. buildAdParams starts from buildBaseParams. Both print any exception and
 * return the JSON as filled so far.
 */
package com.snail.utilsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceUtils;
import unnamed.Md5Util;

public class CommonParams {

    public static String OS_NAME = "Android";
    public static String SIGN_SALT_A = "YOUR_SIGN_SALT_A";
    public static String SIGN_SALT_B = "YOUR_SIGN_SALT_B";
    public static String EMPTY_VALUE = "";

    public static JSONObject buildBaseParams(Context context, final int productId,
                                             String channel, String mediaSource, String campaign) {
        JSONObject json = new JSONObject();
        // An exception at any key ends filling there, so every later key is absent from the
        // returned object.
        try {
            final String packageName = context.getPackageName();
            // If the package lookup fails, the catch below returns an empty object.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            json.put("package_name", packageName);
            Locale locale = resources.getConfiguration().locale;
            json.put("os_language", locale.getLanguage());
            json.put("country", locale.getCountry());
            json.put("dpi", displayMetrics.densityDpi);
            json.put("screen_width", displayMetrics.widthPixels);
            json.put("screen_height", displayMetrics.heightPixels);
            json.put("version_name", packageInfo.versionName);
            json.put("version_code", packageInfo.versionCode);
            // An empty release string is replaced by EMPTY_VALUE so the key is still present.
            json.put("os_version", TextUtils.isEmpty(Build.VERSION.RELEASE) ? EMPTY_VALUE : Build.VERSION.RELEASE);
            json.put("os", OS_NAME);
            json.put("phone_model", TextUtils.isEmpty(Build.MODEL) ? EMPTY_VALUE : Build.MODEL);
            json.put("imsi", DeviceIds.getImsi(context));
            json.put("imei", DeviceIds.getImei(context));
            json.put("android_id", DeviceIds.getAndroidId(context));
            json.put("google_aid", DeviceIds.getGoogleAid(context));
            json.put("is_upgrade_user", UpgradeChecker.isUpgradeUser(context, packageInfo));
            json.put("net", DeviceUtils.getNetworkType2(context));
            // The first call in a process may create the activation file through ActiveTimeHelper.
            json.put("install_days", ActiveTimeHelper.getInstallDays(context, System.currentTimeMillis()));
            json.put("product_id", productId);
            // JSONObject.put with a null value removes the name, so a null channel, media source
            // or campaign leaves that key out.
            json.put("channel", channel);
            json.put("media_source", mediaSource);
            json.put("campaign", campaign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject buildAdParams(Context context,  final int productId, String channel, String mediaSource,
                                           String campaign, String adSet, String adGroup) {
        // The ad keys are added to the object returned by buildBaseParams, even if that object is
        // only partly filled.
        JSONObject json = buildBaseParams(context,  productId, channel, mediaSource, campaign);
        try {
            json.put("adset", adSet);
            json.put("adgroup", adGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static RequestBody buildRequestBody(String value) {
        final String finalValue = value;
        // The map holds the single "request_data" entry; the loop copies it into the form body.
        Map<String, String> params = new HashMap<String, String>() {{
            put("request_data", finalValue);
        }};
        FormBody.Builder builder = new FormBody.Builder();
        String key;
        for (Object o : params.keySet()) {
            key = o.toString();
            builder.add(key, params.get(key));
        }
        return builder.build();
    }

    public static Headers buildSignedHeaders(String value, boolean isUseSign) {
        final long currentTime = System.currentTimeMillis();
        String saltA = SIGN_SALT_A;
        String saltB = SIGN_SALT_B;
        // With signing, the sign is the MD5 hex of saltB + value + saltB + timestamp + saltB. For
        // value "x" at time 1000, the hashed text is saltB, "x", saltB, "1000", saltB. Without
        // signing, the header carries saltA as it is.
        final String finalSign = isUseSign ? Md5Util.md5Hex((saltB + value + saltB + currentTime + saltB).getBytes()) : saltA;
        Headers headers = Headers.of(new HashMap<String, String>() {{
            // String concatenation makes this header value "s232".
            put("s-encode-v1", "s" + 232);
            // The header sends the same currentTime that went into the hash.
            put("s-encode-timestamp", String.valueOf(currentTime));
            put("s-encode-sign", finalSign);
        }});
        return headers;
    }
}
